package com.drabelix.reader.ui.menu.setting.dictionary

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.ktx.safeShow
import com.drabelix.reader.R
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ActivityDictionaryBinding
import com.drabelix.reader.db.model.Dictionary
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ARouter registers this activity under this path, so other modules can open it by the path
 * string.
 */
@Route(path = "/setting/dictionary/manage")
class DictionaryActivity: BaseActivity() {
    /**
     * viewModels() scopes the view model to this activity, so the loaded list outlives
     * configuration changes.
     */
    private val dictionaryViewModel: DictionaryViewModel by viewModels()
    /**
     * Assigned in onCreate before initView runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDictionaryBinding
    /**
     * Created in initView, so every use goes through ?. and becomes a no-op before then.
     */
    private var dictionaryAdapter: DictionaryAdapter? = null

    private val permissionRequester = PermissionRequester(this)
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity reaches STARTED; a cancelled picker delivers null, which is skipped.
     */
    private val getDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { result ->
        result?.let {
            importFile(it)
        }
    }
    /**
     * Holds the rename dialog while it is open; the dismiss listener clears it.
     */
    private var dictionaryTitleEditDialog :DictionaryTitleEditDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initView binds listeners; initObserve comes last so
        // the adapter already exists when the first list arrives.
        binding = ActivityDictionaryBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        initView()
        initObserve()
    }

    private fun initView(){
        binding.back.setOnClickListener { onBackPressed() }
        binding.dictionaryImport.setOnClickListener(AntiShakeClickListener {
            PermissionRequesterUtils.checkStorageManagerPermission(this,permissionRequester, supportFragmentManager) {
                getDocument.launch(arrayOf("*/*"))}
        })
        dictionaryAdapter = DictionaryAdapter(this)
        // A use toggle raised by the adapter is persisted at once through the view model.
        dictionaryAdapter?.dictionaryUseChanged = { dictionary ->
            dictionaryViewModel.updateDictionary(dictionary)
        }

        val dictionaryList = binding.dictionaryList
        // Buttons are added to the right menu in order, so edit has menu position 0 and delete has
        // position 1, which the when in the click listener relies on.
        dictionaryList.setSwipeMenuCreator { _, rightMenu, _ ->
            // 创建“编辑”按钮
            val widthButton = SwipeMenuItem(dictionaryList.context).apply {
                setBackgroundColor(Color.GREEN)
                text = "  编辑  "
                textSize = dictionaryList.resources.getDimensionPixelSize(R.dimen.sp_15)
                // Resources.getFont needs API 26, so older devices keep the default typeface.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setTextTypeface(dictionaryList.resources.getFont(R.font.chill_kai_big5))
                }
                setTextColor(AppUtils.getColor(R.color.white_no_night))
                // MATCH_PARENT makes the button as tall as the row it slides out of.
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            rightMenu.addMenuItem(widthButton)

            // 创建“删除”按钮
            val deleteButton = SwipeMenuItem(dictionaryList.context).apply {
                setBackgroundColor(Color.RED)
                text = "  删除  "
                textSize = dictionaryList.resources.getDimensionPixelSize(R.dimen.sp_15)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setTextTypeface(dictionaryList.resources.getFont(R.font.chill_kai_big5))
                }
                setTextColor(AppUtils.getColor(R.color.white_no_night))
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            rightMenu.addMenuItem(deleteButton)
        }
        // bridge.position is the index of the tapped menu button, while adapterPosition is the row
        // index in the list.
        dictionaryList.setOnItemMenuClickListener { bridge, adapterPosition ->
            bridge.closeMenu() // 确保滑动菜单被关闭

            // 使用 ?. 确保不会对 null 进行解包
            val dictionary = dictionaryAdapter?.getDictionaryByPosition(adapterPosition) ?: return@setOnItemMenuClickListener
            when (bridge.position) {
                0 -> {
                    // The dialog starts with the current name; on confirm, the callback writes the
                    // new name into the dictionary, persists it and redraws only the row at the
                    // position captured when the menu was tapped.
                    dictionaryTitleEditDialog = DictionaryTitleEditDialog(dictionary.dictionaryName).apply {
                        resultCallback = { newTitle ->
                            dictionary.dictionaryName = newTitle
                            dictionaryViewModel.updateDictionary(dictionary)
                            dictionaryAdapter?.notifyItemChanged(adapterPosition)
                            dismiss() // 确保对话框被关闭
                        }
                        // Dropping the reference on dismiss means a later rename always builds a
                        // fresh dialog.
                        setOnDismissListener {
                            dictionaryTitleEditDialog = null
                        }
                    }
                    dictionaryTitleEditDialog?.safeShow(supportFragmentManager,DictionaryTitleEditDialog.TAG)
                }
                1 -> {
                    // 删除操作
                    dictionaryViewModel.deleteDictionary(dictionary){ result->
                        when(result){
                            is OptionSuccess->{
                                // Only a success that carries a dictionary changes the list; a
                                // success with null data leaves it untouched.
                                result.data?.let { dictionaryViewModel.removeDictionaryFormList(it) }
                            }
                            is OptionError->{
                                Toast.makeText(dictionaryList.context, result.message, Toast.LENGTH_LONG).show()
                            }
                            else->{}
                        }

                    }
                }
            }
        }

        // A long press starts a drag, which calls onItemMove for each slot the row crosses.
        dictionaryList.isLongPressDragEnabled = true

        // 设置 OnItemMoveListener
        dictionaryList.setOnItemMoveListener(object : OnItemMoveListener {
            // For example, dragging row 0 over row 1 swaps items 0 and 1, animates the move and
            // sends the whole reordered list to updateDictionarySort, so every step is persisted.
            // A null holder or a null list skips the swap, and true is still returned.
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                srcHolder?.bindingAdapterPosition?.let { from ->
                    targetHolder?.bindingAdapterPosition?.let { to ->
                        dictionaryAdapter?.dictionaryList?.let { dictionaries ->
                            Collections.swap(dictionaries, from, to)
                            dictionaryAdapter?.notifyItemMoved(from, to)
                            dictionaryViewModel.updateDictionarySort(dictionaries)
                        }
                    }
                }
                return true
            }

            // Swipe-to-dismiss has no effect here; removal goes through the delete menu button.
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {

            }
        })

        // The layout manager and adapter are attached before initDictionaryList, so the first list
        // the view model posts can be shown.
        dictionaryList.layoutManager = LinearLayoutManager(dictionaryList.context)
        dictionaryList.adapter = dictionaryAdapter
        dictionaryViewModel.initDictionaryList()
    }

    private fun initObserve(){
        // The observer follows this activity's lifecycle, and each emission replaces the adapter's
        // whole list.
        dictionaryViewModel.dictionaryList.observe(this) { dictionaries ->
            dictionaryAdapter?.refreshDictionaryList(dictionaries)
        }
    }

    /**
     * Copying the picked document into private storage runs on the IO dispatcher; the result is
     * then handled on the main thread.
     */
    private fun importFile(uri: Uri) {
        Timber.d("获取到的Uri:$uri")
        lifecycleScope.launch(Dispatchers.IO) {
            val filePath = FileUtils().copyFileToPrivateDirectory(this@DictionaryActivity, uri)?.path
            // A null path means the copy failed, so the user gets a toast and nothing is imported.
            if (filePath == null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@DictionaryActivity,"无法获取文件", Toast.LENGTH_LONG).show()
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                val file = File(filePath)
                // when(true) takes the first branch whose condition holds; equals with ignoreCase
                // true lets "words.MDX" match the mdx branch.
                when (true) {
                    file.extension.equals("zip", true) -> {
                        Toast.makeText(this@DictionaryActivity,"后台导入中,请稍后...", Toast.LENGTH_SHORT).show()
                        dictionaryViewModel.importDictionaryZip(file) { optionResult ->
                            handleImportOptionResult(optionResult)
                        }
                    }
                    file.extension.equals("mdx", true) -> {
                        Toast.makeText(this@DictionaryActivity,"后台导入中,请稍后...", Toast.LENGTH_SHORT).show()
                        dictionaryViewModel.importDictionaryMdx(file) { optionResult ->
                            handleImportOptionResult(optionResult)
                        }
                    }
                    else -> {
                        // Any other extension only shows a hint; the copied file stays in private
                        // storage.
                        Toast.makeText(this@DictionaryActivity,"请导入.zip文件或.mdx文件", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }

    /**
     * Both import paths end here. A success with data appends the new dictionary to the view
     * model's list, an error shows its message, and any other OptionResult subtype is ignored.
     */
    private fun handleImportOptionResult (optionResult: OptionResult<Dictionary>) {
        when (optionResult) {
            is OptionSuccess -> {
                optionResult.data?.let {
                    dictionaryViewModel.addDictionaryToList(it)
                }
            }

            is OptionError -> {
                Toast.makeText(this, optionResult.message, Toast.LENGTH_LONG).show()
            }

            else -> {}
        }
    }


}
