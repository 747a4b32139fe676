/*
 * Shows a screen that searches online books by keyword and lists the results, with
 * pull-to-refresh, load-more and two drop-down pickers for search type and classification.
 * onCreate inflates the binding, then initView wires the pickers, the SpringView refresh and
 * load-more callbacks and the keyboard search action, and initData fills the list with 10 random
 * books. Every result, whether first page, refresh or next page, goes through appendLryNovels,
 * which keeps onlineBookList in step with what the adapter shows. The size of that list sets the
 * page number that load-more asks for, and keyWords holds the last submitted query for refresh and
 * load-more to reuse.
 */
package com.drabelix.reader.ui.menu.storage.online

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.databinding.ActivityStorageOnlineBinding
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.request.StorageOnlineBookSearchRequest
import com.drabelix.reader.ui.core.entity.OnlineBook
import com.drabelix.reader.ui.menu.storage.online.adapter.OnlineBookAdapter
import com.drabelix.reader.ui.menu.storage.online.window.SearchClassificationWindow
import com.drabelix.reader.ui.menu.storage.online.window.SearchTypeWindow
import com.drabelix.reader.util.MaskUtil
import com.drabelix.reader.util.SoftKeyboardUtils
import com.liaoinstan.springview.container.footer.DefaultFooter
import com.liaoinstan.springview.container.header.DefaultHeader
import com.liaoinstan.springview.widget.SpringView
import timber.log.Timber

@Route(path = "/reader/storage/online")
class StorageOnlineActivity: BaseActivity() {
    /**
     * Assigned in onCreate; the setters of both search properties write to it, so neither setter
     * may run before that assignment.
     */
    lateinit var binding: ActivityStorageOnlineBinding


    /**
     * Set only when the keyboard search action fires, so refresh and load-more reuse the last
     * submitted text, not whatever is in the input box now.
     */
    var keyWords: String? = null
    private var onlineBookAdapter: OnlineBookAdapter? = null

    /**
     * A property initializer writes the backing field without calling the setter, so the tip label
     * is first filled only when initView assigns this property again at its end.
     */
    private var currentSearchType = "title"
        set(value) {
            field = value
            binding.typeTip.text = StorageOnlineBookSearchRequest.getOptionTip(value)
        }
    /**
     * Only "novel" leads to a network search; "comic" is accepted but does nothing, and any other
     * value only logs an error.
     */
    private var currentSearchClassification = "novel"
        set(value) {
            field = value
            binding.classificationTip.text = StorageOnlineBookSearchRequest.getClassificationTip(value)
        }
    private val storageOnlineViewModel: StorageOnlineViewModel by viewModels()
    /**
     * Mirrors the books shown by the adapter; its size gives the page number for load-more.
     */
    private val onlineBookList = mutableListOf<OnlineBook>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStorageOnlineBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // initView must run first because it creates the adapter that initData's result is handed
        // to through appendLryNovels.
        initView()
        initData()
    }

    fun initView() {

        // Picking an option goes through the property setter, which updates the tip label, and
        // then closes the popup.
        val typeWindow = SearchTypeWindow(this, StorageOnlineBookSearchRequest.getOptionTypeList()).apply {
            setActionOperate{
                currentSearchType = it
                dismiss()
            }
            // The arrow icon is marked selected while the popup is open; this listener clears it
            // whether the popup closes by a pick or by a tap outside.
            setOnDismissListener {
                binding.typeTipIcon.isSelected = false
            }
        }
        val classificationWindow = SearchClassificationWindow(this, StorageOnlineBookSearchRequest.getClassificationList()).apply{
            setActionOperate {
                currentSearchClassification = it
                dismiss()
            }
            setOnDismissListener {
                binding.classificationTipIcon.isSelected = false
            }
        }

        binding.searchType.setOnClickListener{
            binding.typeTipIcon.isSelected = true
            typeWindow.showAsDropDown(it)
        }

        binding.searchClassification.setOnClickListener{
            binding.classificationTipIcon.isSelected = true
            classificationWindow.showAsDropDown(it)
        }

        onlineBookAdapter = OnlineBookAdapter(this).apply {
            // Opens the online reader route; a book with id 42 is passed as bookMD5 "online-42",
            // and the same "online-" prefix is also passed on its own.
            onlineBookClickCallback = {
                ARouter.getInstance()
                    .build("/core/reader/online")
                    .withString("bookMD5", "online-" + it.id)
                    .withString("prefix", "online-")
                    .withInt("type", 0)
                    .navigation()
            }
        }
        binding.springView.apply {
            header = DefaultHeader(context)
            footer = DefaultFooter(context)
            setListener(object : SpringView.OnFreshListener {
                override fun onRefresh() {
                    // Refresh repeats the first-page search for the stored keywords and replaces
                    // the whole list.
                    if (!keyWords.isNullOrEmpty()) {
                        SoftKeyboardUtils.hide(binding.input)
                        when (currentSearchClassification) {
                            "novel" -> {
                                // No page arguments are given here, so the request uses its own
                                // default first page.
                                storageOnlineViewModel.searchOnlineBook(
                                    StorageOnlineBookSearchRequest(
                                        currentSearchType,
                                        keyWords!!
                                    ),
                                    onStart = {},
                                    onEnd = {
                                        when (it) {
                                            is RequestSuccess -> {
                                                it.data?.apply {
                                                    // isClear = true drops earlier pages, so a later
                                                    // load-more restarts counting from this result.
                                                    appendLryNovels(this, isClear = true)
                                                }
                                            }
                                            is RequestError -> {
                                                // On error the list is left as it was and only the
                                                // message is shown.
                                                Toast.makeText(
                                                    this@StorageOnlineActivity,
                                                    it.message.toString(),
                                                    Toast.LENGTH_LONG
                                                )
                                                    .show()
                                            }
                                        }
                                        binding.springView.onFinishFreshAndLoad()
                                    }
                                )
                            }
                             "comic" -> {
                                // 漫画分类暂不搜索
                                binding.springView.onFinishFreshAndLoad()
                            }
                            else -> Timber.e("错误的搜索分类")
                        }

                    } else {
                        Toast.makeText(
                            this@StorageOnlineActivity,
                            "请输入内容后搜索",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // The refresh animation has to be ended on this path as well, since no
                        // request will end it.
                        binding.springView.onFinishFreshAndLoad()
                    }

                }

                override fun onLoadmore() {
                    // Load-more only pages through novel results; any other classification just
                    // reports that there is no more data.
                    if (currentSearchClassification == "novel"){
                        if (!keyWords.isNullOrEmpty()) {
                            when (currentSearchClassification) {
                                "novel" -> {
                                    // The page is the list size divided by the page size of 10,
                                    // plus one: 20 books shown gives page 3, and because integer
                                    // division drops the remainder, 25 books also gives page 3.
                                    storageOnlineViewModel.searchOnlineBook(
                                        StorageOnlineBookSearchRequest(
                                            currentSearchType,
                                            keyWords!!,
                                            (onlineBookList.size / 10 + 1),
                                            10
                                        ),
                                        onStart = {},
                                        onEnd = {
                                            when (it) {
                                                is RequestSuccess -> {
                                                    it.data?.apply {
                                                        // isClear = false appends the new page after the
                                                        // books already shown.
                                                        appendLryNovels(this, isClear = false)
                                                    }
                                                }
                                                is RequestError -> {
                                                    Toast.makeText(
                                                        this@StorageOnlineActivity,
                                                        it.message.toString(),
                                                        Toast.LENGTH_LONG
                                                    )
                                                        .show()
                                                }
                                            }
                                            binding.springView.onFinishFreshAndLoad()
                                        }
                                    )
                                }
                                "comic" -> {
                                    // 漫画分类暂不搜索
                                }
                                else -> Timber.e("错误的搜索分类")
                            }
                        } else {
                            Toast.makeText(
                                this@StorageOnlineActivity,
                                "请先输入搜索内容",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            binding.springView.onFinishFreshAndLoad()
                        }
                    } else {
                        Toast.makeText(
                            context,
                            "没有更多数据了",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // Ends the load-more animation, since no request is made on this path.
                        binding.springView.onFinishFreshAndLoad()
                    }

                }
            })
        }

        binding.lryBookList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = onlineBookAdapter
        }
        // Only the keyboard's search action is handled; any other action returns false and is left
        // to the default handling.
        binding.input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return@setOnEditorActionListener false
            }
            // This is the only place keyWords is updated, so only a submitted search changes the
            // query used by refresh and load-more.
            keyWords = binding.input.text?.toString()
            searchLryBooks()
            true
        }
        // Assigned again here, after binding exists, so that the setters run and fill both tip
        // labels with their starting values.
        currentSearchClassification = "novel"
        currentSearchType = "title"
    }

    private fun initData() {
        // Asks for 10 random books to show before any search; the result replaces the list and
        // both the mask dialog and the spring animation are closed when the request ends.
        storageOnlineViewModel.getOnlineBookRandom(
            10,
            onStart = {},
            onEnd = {
                MaskUtil.dismissMaskDialog()
                when (it){
                    is RequestSuccess -> {
                        it.data?.let { appendLryNovels(it, isClear = true) }
                    }
                    is RequestError -> {
                        Toast.makeText(this, it.message.toString(), Toast.LENGTH_LONG)
                            .show()
                    }
                }
                binding.springView.onFinishFreshAndLoad()
            }
        )
    }

    /**
     * Search from the keyboard action; unlike the refresh path it shows a mask dialog in onStart
     * and closes it in onEnd, and for "comic" it does nothing.
     */
    private fun searchLryBooks(){
        if (!keyWords.isNullOrEmpty()){
            SoftKeyboardUtils.hide(binding.input)
            when (currentSearchClassification) {
                "novel" -> {
                    storageOnlineViewModel.searchOnlineBook(
                        StorageOnlineBookSearchRequest(
                            currentSearchType,
                            keyWords!!
                        ),
                        onEnd = {
                            MaskUtil.dismissMaskDialog()
                            when (it) {
                                is RequestSuccess -> {
                                    it.data?.apply {
                                        appendLryNovels(this, isClear = true)
                                    }
                                }
                                is RequestError -> {
                                    Toast.makeText(
                                        this,
                                        it.message.toString(),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                            binding.springView.onFinishFreshAndLoad()
                        },
                        onStart = {
                            MaskUtil.showMaskDialog("搜索中", this)
                        }
                    )
                }
                "comic" -> {
                    // 漫画分类暂不搜索
                }
                else -> Timber.e("错误的搜索分类")
            }



        } else {
            Toast.makeText(
                this,
                "请输入内容后搜索",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }


    /**
     * With isClear the adapter gets the incoming list itself and onlineBookList is refilled with
     * the same books; without it the books are appended first and the adapter is given the whole
     * accumulated list, so 10 shown plus 10 loaded hands it 20.
     */
    fun appendLryNovels(onlineBooks: List<OnlineBook>, isClear: Boolean){
        if (isClear) {
            onlineBookAdapter?.refreshOnlineBooks(onlineBooks)
            onlineBookList.clear()
            onlineBookList.addAll(onlineBooks)
        } else {
            onlineBookList.addAll(onlineBooks)
            onlineBookAdapter?.refreshOnlineBooks(onlineBookList)
        }
        // Attaches the adapter again if the RecyclerView has none at this point.
        if (binding.lryBookList.adapter == null) {
            binding.lryBookList.adapter = onlineBookAdapter
        }
    }
}
