/*
 * Shows and edits the signed-in account held in UserUsageConfig.account: avatar, nickname, phone,
 * QQ and WeChat binding state, plus logout and account deletion. refreshAccount redraws every view
 * from that stored account on each resume and after every edit. Avatar and nickname edits go
 * through LoginViewModel with a callback. On success the callback stores the returned account and
 * redraws; on error it shows a toast and redraws. A new avatar travels from the permission check
 * to the image picker, then insertImageElement copies it to a local file on the IO dispatcher, and
 * updateAvatar uploads it.
 */
package com.drabelix.reader.account

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityAccountManageBinding
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.ImageUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils
import com.drabelix.reader.util.SoftKeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ARouter opens this screen by this path.
 */
@Route(path = "/account/manage")
class AccountManageActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initView runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityAccountManageBinding

    private val loginViewModel: LoginViewModel by viewModels()
    private val permissionRequester = PermissionRequester(this)
    /**
     * Registered in a field initializer because registration must happen before the activity is
     * started. The lambda receives an ActivityResult whose Intent carries the picked Uri; a
     * cancelled pick has no Intent and is ignored.
     */
    private val selectImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { uri ->
        uri.data?.data?.let { data -> insertImageElement(data) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountManageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }

    /**
     * Redrawing on every resume makes changes made while another screen was on top show up on
     * return.
     */
    override fun onResume() {
        super.onResume()
        refreshAccount()
    }

    private fun initView() {
        binding.accountAvatar.setOnClickListener { openAlbum() }
        binding.phoneOption.setOnClickListener { LoginHelper(this).bindPhone() }
        binding.qqOption.setOnClickListener { LoginHelper(this).bindQQ() }
        binding.wechatOption.setOnClickListener { LoginHelper(this).bindWechat() }
        // Logout only clears the locally stored account; no request is sent from here.
        binding.accountLogout.setOnClickListener {
            UserUsageConfig.account = null
            finish()
        }
        binding.accountEliminate.setOnClickListener {
            // Nothing happens without a stored account id. The account is cleared only after the
            // user and then the server confirm.
            UserUsageConfig.account?.id?.let {
                AlertDialog.Builder().setIsCancelable(true).setMsg("注销后账户数据将被删除，是否继续？")
                    .setNegativeBtn("取消", null).setPositiveBtn("注销", AntiShakeClickListener { _ ->
                loginViewModel.eliminate(it) { result ->
                    when (result) {
                        is OptionSuccess -> {
                            UserUsageConfig.account = null
                            finish()
                        }
                        is OptionError -> Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
                    }
                }
                }).build().show(supportFragmentManager, null)
            }
        }
        // 昵称输入框
        binding.accountNickNameInput.isEndIconVisible = false
        // The end icon acts as the submit button, so it is visible only while the nickname field
        // has focus.
        binding.accountNickName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            binding.accountNickNameInput.isEndIconVisible = hasFocus
        }
        binding.accountNickNameInput.setEndIconOnClickListener {
            updateNickName()
            SoftKeyboardUtils.hide(binding.accountNickName)
        }
    }


    private fun openAlbum() {
        // The picker is launched from the callback passed to the permission check, not directly.
        PermissionRequesterUtils.checkImagesManagerPermission(this, permissionRequester, supportFragmentManager) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            selectImage.launch(intent)
        }
    }


    /**
     * checkImageDamage returning true takes the error branch. The copy always targets the same
     * name, for example webIconDir + "avatar.png" for a png, so a new pick overwrites an older
     * file with that extension.
     */
    private fun insertImageElement(data: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (!ImageUtils.checkImageDamage(data, this@AccountManageActivity)) {
                contentResolver.openInputStream(data).use { inputStream ->
                    val filename = FileUtils().getExtension(this@AccountManageActivity, data)
                    val filePath = FileConfig.webIconDir + "avatar.$filename"
                    FileUtils().copyFile(inputStream, filePath)
                    updateAvatar(File(filePath))
                }
            } else {
                // Toasts must be shown on the main thread, so this hops off the IO dispatcher.
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@AccountManageActivity, "图片文件导入失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }



    /**
     * The account may be null here. Every field then reads as null, which shows the error avatar,
     * the fallback nickname and all three bindings as unbound.
     */
    private fun refreshAccount() {
        UserUsageConfig.account.let {
            val phoneNumber = it?.phoneNumber
            val openIdQQ = it?.openIdQQ
            val openIdWechat = it?.openIdWechat
            Glide.with(this)
                .load(it?.avatar)
                .error(R.drawable.default_avatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(binding.accountAvatar)
            binding.accountNickName.setText(if (!it?.nickName.isNullOrEmpty()) it?.nickName else "无昵称")
            if (!phoneNumber.isNullOrEmpty()) {
                // Masks the middle four digits of the first 11-digit run. For example, 13812345678
                // becomes 138****5678. A value with no such run is shown unchanged.
                val pattern = Regex("(\\d{3})\\d{4}(\\d{4})")
                val formattedText = pattern.replace(phoneNumber, "$1****$2")
                binding.phoneState.text = formattedText
                binding.phoneOption.text = "换绑"
            } else {
                binding.phoneState.text = "暂未绑定"
                binding.phoneOption.text = "立即绑定"
            }
            // Only whether an openId is present matters; its value is never shown.
            if (!openIdQQ.isNullOrEmpty()) {
                binding.qqState.text = "已绑定"
                binding.qqOption.text = "换绑"
            } else {
                binding.qqState.text = "暂未绑定"
                binding.qqOption.text = "立即绑定"
            }
            if (!openIdWechat.isNullOrEmpty()) {
                binding.wechatState.text = "已绑定"
                binding.wechatOption.text = "换绑"
            } else {
                binding.wechatState.text = "暂未绑定"
                binding.wechatOption.text = "立即绑定"
            }
        }
    }


    /**
     * Does nothing without a stored account id. Refreshing on error too puts the avatar view back
     * to the stored account's image.
     */
    private fun updateAvatar(file: File) {
        UserUsageConfig.account?.id?.let {
            loginViewModel.updateAvatar(it, file) {result ->
                when (result) {
                    is OptionSuccess -> {
                        UserUsageConfig.account = result.data
                        refreshAccount()
                    }
                    is OptionError -> {
                        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
                        refreshAccount()
                    }
                }
            }
        }
    }


    /**
     * Without a stored account id, nothing is validated or sent.
     */
    private fun updateNickName() {
        UserUsageConfig.account?.id?.let { accountId ->
            val nickName = binding.accountNickName.text.toString()
            // Only an empty string is rejected; a nickname made of spaces is sent as is. The
            // return leaves updateNickName itself, since let is inline.
            if (nickName.isEmpty()) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show()
                return
            }
            loginViewModel.updateNickName(accountId, nickName) { result ->
                when (result) {
                    is OptionSuccess -> {
                        UserUsageConfig.account = result.data
                        refreshAccount()
                    }
                    is OptionError -> {
                        // Refreshing after a failure puts the stored nickname back in place of the
                        // rejected text.
                        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
                        refreshAccount()
                    }
                }
            }
        }
    }
}
