/*
 * Lets the user search books by keyword across imported crawler book sources, lists the results,
 * and opens a chosen result in the reader. On creation the layout is inflated, then initView wires
 * pull-to-refresh, load-more, result clicks and the keyboard search action, while initObserve
 * loads the book sources off the main thread and shows how many there are. The keyword and current
 * page live in the view model: the search action sets both, refresh resets the page to 1, and
 * load-more advances it. Every search delivers its results to updateSearchBooks, which replaces
 * the list contents and the result count.
 */
package com.drabelix.reader.ui.menu.storage.crawler

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.SearchBook
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.databinding.ActivityStorageCrawlerBinding
import com.drabelix.reader.ui.menu.storage.crawler.adapter.CrawlBookAdapter
import com.drabelix.reader.util.SoftKeyboardUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.liaoinstan.springview.container.footer.DefaultFooter
import com.liaoinstan.springview.container.header.DefaultHeader
import com.liaoinstan.springview.widget.SpringView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ARouter opens this screen by this path string, so the path must match whatever callers build.
 */
@Route(path = "/reader/storage/crawler")
class StorageCrawlerActivity : BaseActivity() {

    lateinit var binding: ActivityStorageCrawlerBinding
    /**
     * Held by the view model, keyWords and currentPage outlive this activity's views and are
     * shared by the search action, refresh and load-more.
     */
    private val storageCrawlerViewModel: StorageCrawlerViewModel by viewModels()

    private var crawlBookAdapter: CrawlBookAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before initView, which reads its views.
        binding = ActivityStorageCrawlerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initView()
        initObserve()
    }

    private fun initView() {
        binding.springView.apply {
            setHeader(DefaultHeader(context))
            setFooter(DefaultFooter(context))
            listener = object : SpringView.OnFreshListener {
                override fun onRefresh() {
                    // Only the keyboard search action sets the keyword, so pulling to refresh
                    // before any search shows a toast and just stops the spinner.
                    val keyword = storageCrawlerViewModel.keyWords
                    if (keyword.isNullOrEmpty()) {
                        Toast.makeText(this@StorageCrawlerActivity, "请输入内容后搜索", Toast.LENGTH_SHORT)
                            .show()
                        onFinishFreshAndLoad()
                    } else {
                        SoftKeyboardUtils.hide(binding.input)

                        // A refresh always starts again from page 1, whatever page load-more had
                        // reached.
                        storageCrawlerViewModel.currentPage = 1
                        storageCrawlerViewModel.searchBooks(
                            keyword,
                            storageCrawlerViewModel.currentPage,
                            true,
                            {
                                updateSearchBooks(it)
                            },
                            {
                                onFinishFreshAndLoad()
                            }
                        )
                    }
                }

                override fun onLoadmore() {
                    val keyword = storageCrawlerViewModel.keyWords
                    if (keyword.isNullOrEmpty()) {
                        Toast.makeText(this@StorageCrawlerActivity, "请输入内容后搜索", Toast.LENGTH_SHORT)
                            .show()
                        onFinishFreshAndLoad()
                    } else {
                        // 搜索关键字不为空时加载更多
                        storageCrawlerViewModel.currentPage += 1
                        // The page is incremented before the request, so after a refresh on page 1
                        // the first load-more asks for page 2.
                        storageCrawlerViewModel.searchBooks(
                            keyword,
                            storageCrawlerViewModel.currentPage,
                            false,
                            {
                                updateSearchBooks(it)
                            },
                            {
                                // Whatever the outcome, the final callback stops the header or
                                // footer animation.
                                onFinishFreshAndLoad()
                            }
                        )
                    }
                }
            }
        }

        crawlBookAdapter = CrawlBookAdapter(this).apply {
            // Each tapped result's origin is used to find its book source.
            crawlBookClickCallback = {
                // The book source is looked up by the result's origin; navigation happens only on
                // success, and an error is shown as a toast.
                storageCrawlerViewModel.getBookSourceByUrl(it.origin) { optionResult ->
                    when (optionResult) {
                        is OptionSuccess -> {
                            val crawlBook = it.toCrawlBook()
                            // Logs the cover URL before and after conversion to a crawl book, so
                            // the two can be compared.
                            Timber.d("封面地址:${it.coverUrl} == ${crawlBook.coverUrl}")
                            // The converted book and its source are passed under the keys
                            // "crawlBook" and "bookSource", which the target route reads.
                            ARouter.getInstance()
                                .build("/core/reader/crawl")
                                .withObject("crawlBook", crawlBook)
                                .withObject("bookSource", optionResult.data!!)
                                .navigation()
                        }

                        is OptionError -> {
                            Toast.makeText(
                                this@StorageCrawlerActivity,
                                optionResult.message,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }
        }

        binding.crawlBookList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = crawlBookAdapter
        }

        // Only the search IME action starts a search, and any other action falls through to the
        // false return.
        binding.input.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftKeyboardUtils.hide(view)

                Toast.makeText(this@StorageCrawlerActivity, "正在搜索中，请稍后...", Toast.LENGTH_SHORT)
                    .show()
                val keyword = binding.input.text.toString()
                // Storing the keyword here is what lets refresh and load-more repeat the same
                // search later.
                storageCrawlerViewModel.keyWords = keyword
                storageCrawlerViewModel.currentPage = 1
                storageCrawlerViewModel.searchBooks(
                    keyword, 1, true,
                    {
                        updateSearchBooks(it)
                    },
                    { optionResult ->
                        when (optionResult) {
                            is OptionSuccess -> {
                            }

                            is OptionError -> {
                                Toast.makeText(
                                    this@StorageCrawlerActivity,
                                    optionResult.message,
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }

                            else -> {

                            }
                        }
                    }
                )
            }

            // Returning false tells the platform the editor action was not consumed.
            false
        }
    }

    fun updateSearchBooks(searchBooks: List<SearchBook>) {
        Timber.tag("书源搜索").d("完成搜索结果收集")
        // The adapter may still be null, and the safe call then skips the list update while the
        // count is still set.
        crawlBookAdapter?.refreshCrawlBooks(searchBooks)
        binding.bookCrawlCount.text = "搜索到结果: ${searchBooks.size}"
    }

    private fun initObserve() {
        // initBookSource runs on the IO dispatcher to stay off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val bookSources = storageCrawlerViewModel.initBookSource()

            // Views may only be touched on the main thread, so the count is written after
            // switching back to Main.
            withContext(Dispatchers.Main) {
                binding.bookSourceCount.text = "已导入书源: ${bookSources.size}"
            }
        }
    }
}
