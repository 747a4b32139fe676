/*
 * The slide-in table of contents of the online reader, with a button to add the book to the shelf
 * or remove it. Chapters, book, online source and visibility come from the OnlineViewModel shared
 * with the activity. The table slides in and out by its own width whenever showTable changes.
 * Choosing a chapter, or tapping the list without dragging, hides the table; a chosen chapter is
 * also passed to loadChapterCallback. The shelf button either marks the book row as deleted or
 * imports the online novel, and isImporting turns away presses until that work ends.
 */
package com.drabelix.reader.ui.core.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.FragmentOnlineTableBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.adapter.OnlineTableAdapter
import com.drabelix.reader.ui.core.entity.OnlineChapter
import com.drabelix.reader.ui.core.viewModel.OnlineViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 在线书籍目录：章节列表，点击章节跳转；加入/移出书架
 */
@Route(path = "/core/reader/online/table")
class OnlineTableFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; initTableOfContents is public but reads it, so it may only run
     * after the view is created.
     */
    lateinit var binding: FragmentOnlineTableBinding

    /**
     * This is the activity's instance, so the table, the reader and the other fragments share the
     * same visibility, chapter and book state.
     */
    private val onlineViewModel by activityViewModels<OnlineViewModel>()

    private val importBookViewModel: ImportBookViewModel by viewModels()

    private var onlineTableAdapter: OnlineTableAdapter? = null

    /**
     * Set by the host; while null, choosing a chapter only hides the table.
     */
    var loadChapterCallback: ((OnlineChapter) -> Unit)? = null

    /**
     * True from a shelf press until the removal or import finishes; another press in that time
     * only shows a toast.
     */
    var isImporting = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOnlineTableBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserve()
        initTableOfContents()
    }

    private fun initView() {
        binding.btnQuit.setOnClickListener {
            onlineViewModel.switchTableVisibility(VisibleState.HIDE)
        }

        // A book on the shelf is one whose row is not marked DELETE.
        val onShelf = onlineViewModel.book?.let { it.operate.type != OperateType.DELETE } ?: false
        // This sets the initial label only; after that, each handler below sets the label when its
        // change is done.
        binding.importBook.text = if (onShelf) "移出书架" else "加入书架"
        binding.importBook.setOnClickListener(AntiShakeClickListener {
            if (isImporting) {
                Toast.makeText(requireContext(), "正在导入中，请稍后再试", Toast.LENGTH_LONG).show()
                return@AntiShakeClickListener
            }
            isImporting = true
            // A book on the shelf is removed; a missing book, or one already marked DELETE, falls
            // through to the import.
            onlineViewModel.book?.let { book ->
                if (book.operate.type != OperateType.DELETE) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Soft delete, as the crawl table does.
                        book.operate = Operate(type = OperateType.DELETE)
                        BookDatabase.database.bookDao().insertBookList(listOf(book))
                        withContext(Dispatchers.Main) {
                            binding.importBook.text = "加入书架"
                            isImporting = false
                        }
                    }
                    return@AntiShakeClickListener
                }
            }
            // With no online source there is nothing to import, so the guard is cleared and the
            // press ends.
            val online = onlineViewModel.online ?: run {
                isImporting = false
                return@AntiShakeClickListener
            }
            // The result arrives on the main thread.
            importBookViewModel.importOnlineNovel(online, onlineViewModel.currentChapterIndex) {
                when (it) {
                    is OptionSuccess -> {
                        binding.importBook.text = "移出书架"
                        // The imported book becomes the model's book, so the next press removes
                        // it.
                        onlineViewModel.book = it.data
                    }
                    is OptionError -> {
                        Toast.makeText(requireContext(), "导入失败", Toast.LENGTH_LONG).show()
                    }
                }
                // Cleared after any result, so a failed import can be tried again.
                isImporting = false
            }
        })
    }

    private fun initObserve() {
        onlineViewModel.showTable.observe(this.viewLifecycleOwner) {
            when (it) {
                VisibleState.SHOW -> changeTableVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.HIDE -> changeTableVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                VisibleState.SHOW_NO_ANIMATION -> changeTableVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeTableVisibility(false)
            }
        }
    }

    fun initTableOfContents() {
        binding.tableOfContents.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The position of the last finger-down is kept across touch events for the tap test below.
        var x = 0
        var y = 0
        // A tap (down and up within a few pixels) on the list hides the table
        binding.tableOfContents.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                x = motionEvent.x.toInt()
                y = motionEvent.y.toInt()
            }
            // For example, a down at (100,200) and an up at (104,203) count as a tap, while a
            // scroll moves more than 5 px.
            if (motionEvent.action == MotionEvent.ACTION_UP && view.id != 0 && abs(x - motionEvent.x) <= 5 && abs(y - motionEvent.y) <= 5) {
                onlineViewModel.switchTableVisibility(VisibleState.HIDE)
            }
            // Returning false leaves the event to the list, so scrolling and row clicks still
            // work.
            false
        }
        onlineTableAdapter = OnlineTableAdapter(requireContext()).apply {
            titleClickListener = { it, _ ->
                loadChapterCallback?.invoke(it)
                onlineViewModel.switchTableVisibility(VisibleState.HIDE)
            }
        }
        binding.tableOfContents.adapter = onlineTableAdapter
        // Filled from the chapter list as it is when this runs; calling initTableOfContents again
        // fills it again.
        onlineTableAdapter?.updateOnlineChapters(onlineViewModel.chapterList)
    }

    private fun changeTableVisibility(isShow: Boolean, animationTime: Long = 0) {
        val rootView = binding.root
        // The root's x moves between -width and 0; for a table 600 px wide, showing animates x
        // from -600 to 0.
        val animator = ValueAnimator.ofFloat(
            *(if (isShow) floatArrayOf(-rootView.width.toFloat(), 0f)
            else floatArrayOf(0f, -rootView.width.toFloat()))
        )
        // With the default of 0, the start and end callbacks still run, so the no-animation states
        // jump straight to their end.
        animator.duration = animationTime
        animator.addUpdateListener {
            rootView.x = it.animatedValue as Float
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (isShow) rootView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // INVISIBLE rather than GONE keeps the measured width, which the next slide-in
                // needs as its starting offset.
                if (!isShow) rootView.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }
}
