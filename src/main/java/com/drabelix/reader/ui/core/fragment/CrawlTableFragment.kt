/*
 * Shows a crawled book's chapter list as a panel that slides in from the left, and lets the user
 * add the book to the shelf or remove it. On view creation the shared CommonHelper table flags are
 * reset, the buttons are wired, the activity-scoped CrawlViewModel's showTable state is observed
 * to animate the panel, and the list is filled from the view model's chapters. Chapter taps go out
 * through loadChapterCallback and then hide the panel. Shelf state comes from the book's operate
 * type, where DELETE means the book is off the shelf.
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
import com.drabelix.crawler.data.entities.CrawlChapter
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.FragmentCrawlTableBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.adapter.CrawlTableAdapter
import com.drabelix.reader.ui.core.dialog.EpubTableTitleEditDialog
import com.drabelix.reader.ui.core.viewModel.CrawlViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

@Route(path = "/core/reader/crawl/table")
class CrawlTableFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so touching it before the view exists throws.
     */
    lateinit var binding: FragmentCrawlTableBinding

    /**
     * Scoped to the host activity, so visibility requests made elsewhere reach this fragment's
     * observer.
     */
    private val crawlViewModel by activityViewModels<CrawlViewModel>()

    private val importBookViewModel: ImportBookViewModel by viewModels()

    private var crawlTableAdapter: CrawlTableAdapter? = null

    /**
     * Set by the host, and if it is null a chapter tap only hides the table.
     */
    var loadChapterCallback: ((CrawlChapter) -> Unit)? = null

    private var epubTableTitleEditDialog: EpubTableTitleEditDialog? = null

    /**
     * Blocks overlapping shelf operations: it is set on each accepted click and cleared when the
     * database write or the import callback finishes.
     */
    var isImporting = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCrawlTableBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHelper()
        initView()
        initObserve()
        initTableOfContents()
    }

    private fun initHelper() {
        // CommonHelper holds shared static state, so each new view restarts in editor mode with
        // cut mode off and no checked nodes.
        CommonHelper.tableEditorMode = true
        CommonHelper.tableCutMode = false
        CommonHelper.checkedTreeNode.clear()
    }

    private fun initView() {
        binding.btnQuit.setOnClickListener {
            // Unselects every checked node before hiding, and the list itself is emptied the next
            // time initHelper runs.
            for (treeNode in CommonHelper.checkedTreeNode) {
                treeNode.isSelected = false
            }
            crawlViewModel.switchTableVisibility(VisibleState.HIDE)
        }

        // The label shows the remove action only when a book exists and its operate type is not
        // DELETE; a missing book counts as off the shelf.
        crawlViewModel.book?.let { book ->
            if (book.operate.type != OperateType.DELETE) {
                binding.importBook.text = "移出书架"
            } else {
                binding.importBook.text = "加入书架"
            }
        } ?: kotlin.run {
            binding.importBook.text = "加入书架"
        }
        binding.importBook.setOnClickListener(AntiShakeClickListener {
            if (isImporting) {
                Toast.makeText(requireContext(), "正在导入中，请稍后再试", Toast.LENGTH_LONG).show()
                return@AntiShakeClickListener
            }
            isImporting = true
            // For a book on the shelf, removal saves it with a DELETE operate on the IO
            // dispatcher, then switches to Main to update the label and clear the flag; the return
            // skips the import below.
            crawlViewModel.book?.let { book ->
                if (book.operate.type != OperateType.DELETE) {
                    lifecycleScope.launch(Dispatchers.IO) {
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
            // Otherwise the crawled book is imported starting at the current chapter, and on
            // success the returned book is stored so the next click takes the removal path.
            importBookViewModel.importCrawlBook(
                crawlViewModel.crawlBook, crawlViewModel.currentChapterIndex
            ) {
                when (it) {
                    is OptionSuccess -> {
                        binding.importBook.text = "移出书架"
                        crawlViewModel.book = it.data
                    }
                    is OptionError -> {
                        Toast.makeText(requireContext(), "导入失败", Toast.LENGTH_LONG).show()
                    }
                }
                // Cleared on both success and error, so a failed import can be retried.
                isImporting = false
            }
        })
    }

    private fun initObserve() {

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed.
        crawlViewModel.showTable.observe(this.viewLifecycleOwner) {
            when (it) {
                VisibleState.SHOW -> {
                    changeTableVisibility(true, CommonHelper.DEF_ANIMATION_DURATION)
                }
                VisibleState.HIDE -> {
                    changeTableVisibility(false, CommonHelper.DEF_ANIMATION_DURATION)
                }
                // The no-animation states use the default duration of 0, so the panel jumps
                // straight to its end position.
                VisibleState.SHOW_NO_ANIMATION -> changeTableVisibility(true)
                VisibleState.HIDE_NO_ANIMATION -> changeTableVisibility(false)
            }
        }
    }

    fun initTableOfContents() {
        binding.tableOfContents.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Captured by the touch lambda so the down position survives until the up event.
        var x = 0
        var y = 0
        // A tap (down and up within a few pixels) on the list hides the table
        binding.tableOfContents.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                x = motionEvent.x.toInt()
                y = motionEvent.y.toInt()
            }
            // Up within 5 px of down counts as a tap: down at (100,200) and up at (103,198) hides
            // the table. Returning false lets the list still scroll and handle item clicks.
            if (motionEvent.action == MotionEvent.ACTION_UP && view.id != 0 && abs(x - motionEvent.x) <= 5 && abs(y - motionEvent.y) <= 5) {
                crawlViewModel.switchTableVisibility(VisibleState.HIDE)
            }
            false
        }
        // Read once here, so the adapter shows the chapter list as it was when this method ran.
        val crawlChapters = crawlViewModel.chapterList
        crawlTableAdapter = CrawlTableAdapter(requireContext()).apply {
            titleClickListener = { it, _ ->
                loadChapterCallback?.invoke(it)
                crawlViewModel.switchTableVisibility(VisibleState.HIDE)
            }
        }
        binding.tableOfContents.adapter = crawlTableAdapter
        crawlTableAdapter?.updateCrawlChapters(crawlChapters)
    }

    private fun changeTableVisibility(isShow: Boolean, animationTime: Long = 0) {
        val rootView = binding.root
        // Moves the root's x from -width to 0 to show and back to hide: with a width of 600 it
        // slides from -600 to 0.
        val animator = ValueAnimator.ofFloat(
            *(if (isShow) floatArrayOf(
                -rootView.width.toFloat(),
                0f
            ) else floatArrayOf(0f, -rootView.width.toFloat()))
        )
        animator.duration = animationTime
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            rootView.x = value
        }
        animator.addListener(object : Animator.AnimatorListener {
            // Made visible at the start so the slide-in can be seen, and made invisible only at
            // the end so the slide-out plays fully.
            override fun onAnimationStart(animation: Animator) {
                if (isShow)
                    rootView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!isShow)
                    rootView.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the title edit dialog if one was created.
        epubTableTitleEditDialog?.dismiss()
    }

}
