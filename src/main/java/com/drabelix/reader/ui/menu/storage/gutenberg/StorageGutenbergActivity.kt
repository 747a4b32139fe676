/*
 * A screen that lists books, first a random set and then keyword search results, with
 * pull-to-refresh and load-more paging. onCreate inflates the layout, wires up the views, starts
 * observing the view model's book LiveData and then asks for random books. A keyboard search
 * stores its keyword in the view model, and later refresh and load-more requests reuse that stored
 * keyword. Tapping a row opens a details screen through ARouter.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.databinding.ActivityStorageGutenbergBinding
import com.drabelix.reader.ui.menu.storage.gutenberg.adapter.GutenbergBookAdapter
import com.drabelix.reader.util.SoftKeyboardUtils
import com.liaoinstan.springview.container.footer.DefaultFooter
import com.liaoinstan.springview.container.header.DefaultHeader
import com.liaoinstan.springview.widget.SpringView

/**
 * This path is the key that ARouter callers use to open the activity.
 */
@Route(path = "/reader/storage/gutenberg")
class StorageGutenbergActivity : BaseActivity() {
    lateinit var binding: ActivityStorageGutenbergBinding

    /**
     * viewModels() scopes the view model to this activity, so the stored keyword and the book list
     * survive configuration changes.
     */
    private val storageGutenbergViewModel: StorageGutenbergViewModel by viewModels()

    /**
     * The adapter is set in initView, and the observer uses ?. on it, so an update before then
     * would be dropped.
     */
    private var gutenbergBookAdapter: GutenbergBookAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageGutenbergBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initView must run before initObserve, because the observer forwards each list to the
        // adapter created in initView.
        initView()
        initObserve()

        storageGutenbergViewModel.randomBooks()
    }


    private fun initView() {
        binding.springView.run {
            header = DefaultHeader(this.context)
            footer = DefaultFooter(this.context)
            listener = object : SpringView.OnFreshListener {
                override fun onRefresh() {
                    // Refresh reads the last submitted keyword from the view model, not the input
                    // field, so text typed but not yet submitted is ignored.
                    val keyword = storageGutenbergViewModel.keyWords
                    if (keyword.isNullOrEmpty()) {
                        Toast.makeText(this@StorageGutenbergActivity, "请输入内容后搜索", Toast.LENGTH_SHORT).show()
                        // Every branch must call onFinishFreshAndLoad, or the header and footer
                        // stay in their loading state.
                        this@run.onFinishFreshAndLoad()
                    } else {
                        SoftKeyboardUtils.hide(binding.input)
                        // Refresh passes true and load-more passes false. The callback ignores the
                        // search result and only stops the spring animation.
                        storageGutenbergViewModel.searchBooks(keyword, true) {
                            this@run.onFinishFreshAndLoad()
                        }
                    }
                }

                override fun onLoadmore() {
                    val keyword = storageGutenbergViewModel.keyWords
                    if (keyword.isNullOrEmpty()) {
                        Toast.makeText(this@StorageGutenbergActivity, "请输入内容后搜索", Toast.LENGTH_SHORT).show()
                        this@run.onFinishFreshAndLoad()
                    } else {
                        storageGutenbergViewModel.searchBooks(keyword, false) {
                            this@run.onFinishFreshAndLoad()
                        }
                    }
                }
            }

        }

        // The clicked item is passed under the key "gutenberg", which the details screen must read
        // with that same key.
        gutenbergBookAdapter = GutenbergBookAdapter(this).apply {
            gutenbergBookClickCallback = {
                // 点击条目，跳转详情页
                ARouter.getInstance().build("/reader/storage/gutenberg/details")
                    .withSerializable("gutenberg", it)
                    .navigation(this@StorageGutenbergActivity)
            }
        }

        binding.gutenbergBookList.run {
            layoutManager = LinearLayoutManager(this.context)
            adapter = gutenbergBookAdapter
        }

        binding.input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftKeyboardUtils.hide(v)

                Toast.makeText(
                    this@StorageGutenbergActivity,
                    "正在搜索中，请稍后...",
                    Toast.LENGTH_SHORT
                ).show()

                val keyword = binding.input.text.toString()

                // The keyword is stored before searching so refresh and load-more reuse it. An
                // empty submission stores an empty string, so a later refresh only shows the
                // prompt toast.
                storageGutenbergViewModel.keyWords = keyword

                storageGutenbergViewModel.searchBooks(storageGutenbergViewModel.keyWords ?: keyword, true) {
                    // A success needs no action here because the results arrive through the
                    // observed LiveData. Only an error shows its message.
                    when (it) {
                        is OptionSuccess -> {}
                        is OptionError -> Toast.makeText(
                            this@StorageGutenbergActivity,
                            it.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            // Returning false marks the action as not consumed, so the system may still apply its
            // default handling.
            return@setOnEditorActionListener false
        }
    }

    private fun initObserve() {
        // Observing with the activity as owner stops delivery once it is destroyed.
        storageGutenbergViewModel.gutenbergBooks.observe(this) {
            gutenbergBookAdapter?.refreshGutenbergBooks(it)
        }
    }
}
