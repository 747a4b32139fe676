/*
 * A full-width popup anchored to the top offers two lists: downloadable papers grouped by
 * groupName, and built-in colors. Every pick is forwarded to the host through the nullable
 * callback properties. Construction sets the content view and wires the add-image button. It then
 * starts the asynchronous paper load, while the built-in color adapter is attached straight away.
 * Download updates for a paper come back on the UI thread. Each update is stored on that Paper and
 * redrawn through the group adapter.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.analytics.AnalyticsManager
import com.drabelix.reader.databinding.WindowBackgroundBinding
import com.drabelix.reader.db.model.Paper
import com.drabelix.reader.http.download.DownloadFail
import com.drabelix.reader.ui.core.adapter.BackgroundBuiltinAdapter
import com.drabelix.reader.ui.core.adapter.BackgroundGroupAdapter
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.viewModel.ResourceViewModel

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.Direction
import razerdp.util.animation.TranslationConfig

import timber.log.Timber

class BackgroundWindow(private val context: Context) : BasePopupWindow(context) {
    val binding: WindowBackgroundBinding by lazy {
        WindowBackgroundBinding.inflate(LayoutInflater.from(context))
    }
    /**
     * These callbacks are read only when an event fires, because the adapter lambdas call them at
     * that moment. Callers can therefore assign them after construction.
     */
    var openAlbumCallback: (() -> Unit)? = null
    var defColorChangeCallback: ((Int) -> Unit)? = null
    var colorSelectedCallback: ((ToolType, Int) -> Unit)? = null
    var colorChangeCallback: ((ToolType, Int) -> Unit)? = null
    var paperClickCallback: ((Paper) -> Unit)? = null

    private var backgroundBuiltinAdapter: BackgroundBuiltinAdapter? = null
    private var backgroundGroupAdapter: BackgroundGroupAdapter? = null

    val resourceViewModel = ResourceViewModel()

    init {
        setContentView(binding.root)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setPopupGravity(Gravity.TOP)
        setBackgroundColor(Color.TRANSPARENT)
        // The binding is inflated lazily on first access, so setContentView has already created it
        // before either setup step runs.
        initView()
        initListener()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        binding.backgroundAddImg.setOnClickListener {
            openAlbumCallback?.invoke()
        }
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
        // 加载论文分组
        resourceViewModel.getAllPaper { paperListResult ->
            when (paperListResult) {
                is OptionSuccess -> {
                    paperListResult.data.orEmpty().onEach {
                        Timber.d("paper：$it")
                    }.run {
                        // The list is built only when no group adapter exists yet, so a repeated
                        // success result does not replace it.
                        if (backgroundGroupAdapter == null) {
                            // 按照 groupName 分组
                            val groupedPapers: Map<String, List<Paper>> = this.groupBy { it.groupName }
                            // toList turns the map into (groupName, papers) pairs, one adapter
                            // section per pair.
                            backgroundGroupAdapter = BackgroundGroupAdapter(context, groupedPapers.toList())
                            backgroundGroupAdapter!!.paperClickCallback = {
                                paperClickCallback?.invoke(it)
                            }

                            // The same Paper object is mutated for each state update, so the
                            // adapter can locate it by reference or equality in notifyByPaper.
                            backgroundGroupAdapter!!.paperDownloadCallback = {
                                resourceViewModel.paperDownload(it) { downloadState ->
                                    // 使用 runOnUiThread 确保在主线程更新
                                    ThreadUtils.runOnUiThread {
                                        // The state is stored before notifying, so the rebound row
                                        // reads the new state.
                                        it.downloadState = downloadState
                                        when (downloadState) {
                                            is DownloadFail -> {
                                                // 处理下载失败的情况
                                                Toast.makeText(backgroundGroupAdapter!!.context, "下载失败", Toast.LENGTH_SHORT).show()
                                                backgroundGroupAdapter!!.notifyByPaper(it)
                                            }
                                            else -> {
                                                backgroundGroupAdapter!!.notifyByPaper(it)
                                                // This branch covers every state other than
                                                // DownloadFail, so the event is tracked on each such
                                                // update, not only once.
                                                AnalyticsManager.getInstance().trackEvent(
                                                    "paper_download",
                                                    hashMapOf("groupName" to it.groupName, "title" to it.title)
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            binding.backgroundGroupList.apply {
                                layoutManager = LinearLayoutManager(context)
                                adapter = backgroundGroupAdapter
                            }
                        }
                    }
                }
                is OptionError -> {
                    // On failure, only the message is shown and no group list is attached.
                    Toast.makeText(context, paperListResult.message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // The built-in color list does not wait for the paper load, so it is ready on first show.
        if (backgroundBuiltinAdapter == null) {
            backgroundBuiltinAdapter = BackgroundBuiltinAdapter(context)
            backgroundBuiltinAdapter!!.defColorChangeCallback = {
                defColorChangeCallback?.invoke(it)
            }
            backgroundBuiltinAdapter!!.colorSelectedCallback = { toolType, color ->
                colorSelectedCallback?.invoke(toolType, color)
            }
            backgroundBuiltinAdapter!!.colorChangeCallback = { toolType, color ->
                colorChangeCallback?.invoke(toolType, color)
            }

            binding.backgroundBuiltinList.run {
                adapter = backgroundBuiltinAdapter
            }
        }
    }

    override fun showPopupWindow() {
        // This clears any leftover vertical offset on the animated view before the show animation
        // starts.
        getDisplayAnimateView().translationY = 0f
        super.showPopupWindow()
    }

    /**
     * 窗口显示动画
     */
    override fun onCreateShowAnimation(): Animation {
        // The show animation slides the content up from the bottom to its resting position.
        return AnimationHelper.asAnimation().withTranslation(
            TranslationConfig().from(Direction.BOTTOM).to(
                Direction.IDLE)
        ).toShow()
    }

    /**
     * 窗口消失动画
     */
    override fun onCreateDismissAnimation(): Animation {
        // The dismiss animation moves the content from its resting position toward the bottom.
        return AnimationHelper.asAnimation().withTranslation(
            TranslationConfig().from(Direction.IDLE).to(
                Direction.BOTTOM)
        ).toShow()
    }
}
