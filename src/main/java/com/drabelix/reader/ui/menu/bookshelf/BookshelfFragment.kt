/*
 * Shows the book library as a grid and opens the reader route that matches a tapped book's type.
 * It also lets the user replace a chosen book's cover with an image from the gallery, and shows a
 * progress dialog while an import runs. The book list and the current tag live in activity-scoped
 * view models, and every change to either reruns refreshBookList, which filters by tag and passes
 * the result to the adapter. The image picker is registered in onAttach and launched by openAlbum
 * once permission is granted. Its result is copied on the IO dispatcher, and the flow then returns
 * to the main thread. The view binding exists only between onCreateView and onDestroyView.
 */
package com.drabelix.reader.ui.menu.bookshelf

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.base.ktx.removeAllItemDecorations
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.ProgressDialog
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.databinding.FragmentBookshelfBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.sync.syncBase.FileSyncUtils
import com.drabelix.reader.sync.viewModel.SyncViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportFail
import com.drabelix.reader.ui.importFile.ImportNone
import com.drabelix.reader.ui.importFile.ImportProgress
import com.drabelix.reader.ui.importFile.ImportStart
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.ui.menu.bookshelf.adapter.BookshelfAdapter
import com.drabelix.reader.ui.menu.bookshelf.dialog.BookInfoDialog
import com.drabelix.reader.ui.menu.bookshelf.dialog.BookTagDialog
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.ImageUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/menu/bookshelf")
class BookshelfFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws outside that window, so
     * touch it only while the view exists.
     */
    private var _binding: FragmentBookshelfBinding? = null
    private val binding get() = _binding!!

    /**
     * activityViewModels ties these view models to the hosting activity, so they are shared with
     * other fragments there and outlive this fragment's view.
     */
    private val importBookViewModel: ImportBookViewModel by activityViewModels()
    internal var bookshelfAdapter: BookshelfAdapter? = null
    internal val syncViewModel: SyncViewModel by activityViewModels()
    internal val bookshelfViewModel: BookshelfViewModel by activityViewModels()
    /**
     * Tag-filtered copy last handed to the adapter, rebuilt on each refresh.
     */
    private var bookList: MutableList<Book> = mutableListOf()
    private val permissionRequester = PermissionRequester(this@BookshelfFragment)
    private var progressDialog: ProgressDialog? = null
    private var readingBook: Book? = null
    /**
     * Read by insertImageElement when the picker returns; while it is null a picked image is
     * discarded.
     */
    internal var optionBook: Book? = null // 选中书的更换封面
    internal var bookInfoDialog: BookInfoDialog? = null
    internal var bookTagDialog: BookTagDialog? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentBookshelfBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModels()
        initViews()
        initObserve()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment comes back to the foreground, so changes made on other
        // screens appear on the shelf.
        bookshelfViewModel.initBookList()
    }

    private fun initViewModels() {
        bookshelfViewModel.initBookList()
    }

    private fun initViews() {
        // spanCount from the companion gives three columns.
        val layoutManager = GridLayoutManager(context, spanCount)
        binding.bookshelf.layoutManager = layoutManager
        // Without a context the adapter stays null, and refreshBookList then has nothing to
        // update.
        bookshelfAdapter = context?.let { ctx ->
            BookshelfAdapter(ctx, { book: Book ->

                when (book.bookType) {
                    Book.BookType.EPUB, Book.BookType.MOBI, Book.BookType.AZW,
                    Book.BookType.AZW3, Book.BookType.TXT -> {
                        ARouter.getInstance().build(
                            "/core/reader/epub"
                        ).apply {
                            withString("bookMD5", book.MD5)
                        }.navigation()
                    }

                    Book.BookType.PDF -> {
                        ARouter.getInstance().build(
                            "/core/reader/pdf"
                        ).apply {
                            withString("bookMD5", book.MD5)
                        }.navigation()
                    }

                    Book.BookType.MD -> {
                        ARouter.getInstance().build(
                            "/core/reader/md"
                        ).apply {
                            withString("bookMD5", book.MD5)
                        }.navigation()
                    }

                    Book.BookType.ONLINE -> {
                        // Runs on IO inside the fragment's lifecycleScope, so the work is
                        // cancelled when the fragment is destroyed.
                        lifecycleScope.launch(Dispatchers.IO) {
                            OnlineBookLoader(book)(this)
                        }
                    }

                    Book.BookType.CRAWL -> {
                        lifecycleScope.launch(Dispatchers.IO) {
                            CrawlBookLoader(book)(this)
                        }
                    }

                    else -> {}
                }

                // Set for every tap, after the navigation or loader launch has started, including
                // types that open nothing.
                readingBook = book
            }, initViewsAdapterAction(ctx, this))
        }

        binding.bookshelf.adapter = bookshelfAdapter

        // Clearing first keeps exactly one decoration on the list.
        binding.bookshelf.removeAllItemDecorations()
        binding.bookshelf.addItemDecoration(initViewsItemDecoration())
    }

    /**
     * 打开相册
     */
    internal fun openAlbum() {
        val context = requireContext()
        // The picker is launched only from the granted callback, so a refusal leaves the cover
        // unchanged.
        PermissionRequesterUtils.checkImagesManagerPermission(
            context,
            permissionRequester,
            parentFragmentManager,
            grantedCallback = {
                selectImage.launch(
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                )
            })
    }

    /**
     * Registered on each attach because registerForActivityResult must be called before the
     * fragment is created, and MainActivity re-adds this same instance after a tab switch destroyed
     * it (which unregistered the last one). A cancelled picker returns no data, so the callback does nothing.
     */
    private lateinit var selectImage: ActivityResultLauncher<Intent>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A cancelled picker gives null data, so only a real pick reaches insertImageElement.
        selectImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val resultData: Intent? = result.data
            resultData?.data?.also { uri ->
                insertImageElement(uri)
            }
        }
    }

    /**
     * 插入图片元素
     */
    private fun insertImageElement(uri: Uri) {
        // Moved to IO because the image check, the file copy and the database write would block
        // the main thread; requireContext throws if the fragment has detached by then.
        lifecycleScope.launch(Dispatchers.IO) {
            val context = requireContext()
            // A damaged image skips the copy entirely, and the flag is passed on to
            // finishImageInsert.
            var isCorrupted = ImageUtils.checkImageDamage(uri, context)
            if (!isCorrupted) {
                val inputStream = context.contentResolver.openInputStream(uri)
                inputStream.use {
                    // If no book was chosen, the stream is opened and closed without copying
                    // anything. Otherwise the picked image overwrites the file at the book's
                    // cover path (a book without one gets "cover" in its folder), and the book
                    // row is saved again.
                    optionBook?.let { book ->
                        if (book.cover.isNullOrEmpty()) book.cover = File(book.path.orEmpty(), "cover").path
                        // The cover is kept relative to FileConfig.filesDir and joined by string
                        // concatenation: a path "books/a" gives cover "books/a/cover", written to
                        // filesDir + "books/a/cover".
                        FileUtils().copyFile(inputStream, FileConfig.filesDir + book.cover)
                        book.cover?.let { cover ->
                            FileSyncUtils.fileSyncUpdate(File(FileConfig.filesDir + cover))
                        }
                        BookDatabase.database.bookDao().insertBook(book)
                    }
                }
            }

            // Reached whether or not the image was damaged or a book was chosen, so the result is
            // always reported on the main thread.
            withContext(Dispatchers.Main) {
                finishImageInsert(isCorrupted, context, this@BookshelfFragment)
            }
        }
    }

    /**
     * 初始化观察者
     */
    private fun initObserve() {
        // Both observers use viewLifecycleOwner, so they stop before onDestroyView clears the
        // binding that refreshBookList uses.
        bookshelfViewModel.bookList.observe(viewLifecycleOwner) {
            refreshBookList()
        }

        bookshelfViewModel.currentTag.observe(viewLifecycleOwner) {
            refreshBookList()
        }

        importBookViewModel.importState.observe(viewLifecycleOwner) { event ->
            when (event) {
                is ImportStart -> {
                    // The import screen, when open, shows its own dialog for the batch.
                    if (parentFragmentManager.findFragmentById(R.id.import_fragment_container) == null) showProgressDialog()
                }

                is ImportProgress -> {
                    // The progress is scaled by 100 before it reaches the dialog, so 0.42 becomes
                    // 42.
                    progressDialog?.setProgress(event.progress * 100)
                }

                is ImportSuccess -> {
                    // Only success reloads the list; a failure just closes the dialog.
                    dismissProgressDialog()
                    bookshelfViewModel.initBookList()
                }

                is ImportFail -> dismissProgressDialog()
                ImportNone -> {}
            }
        }
    }

    /**
     * 重新刷新数据
     */
    internal fun refreshBookList() {
        // A list not yet loaded counts as empty.
        val value = bookshelfViewModel.bookList.value ?: emptyList()
        val tag = bookshelfViewModel.currentTag.value
        // A null tag shows every book; otherwise books with a null tag are dropped, along with
        // those whose tag does not contain the current one.
        bookList = if (tag == null) {
            value.toMutableList()
        } else {
            value.filter { book ->
                book.tag?.contains(tag) == true
            }.toMutableList()
        }
        bookshelfAdapter?.updateList(bookList)
        // 列表不为空时滚动到顶部
        if (bookList.isNotEmpty()) {
            // Runs on every refresh, including tag switches and reloads on resume, so the grid
            // jumps back to the first book.
            binding.bookshelf.scrollToPosition(0)
        }
    }

    /**
     * 显示进度条
     */
    private fun showProgressDialog() {
        // Reuses a dialog already held under ProgressDialog.TAG, so a repeated ImportStart does
        // not stack a second dialog.
        val fragment =
            childFragmentManager.findFragmentByTag(ProgressDialog.TAG) as? ProgressDialog
        progressDialog = fragment
        if (progressDialog == null) {
            progressDialog = ProgressDialog.Builder().build()
            progressDialog?.show(childFragmentManager, ProgressDialog.TAG)
        }
    }

    /**
     * 隐藏进度条
     */
    private fun dismissProgressDialog() {
        // Does nothing if no dialog was shown or the view was destroyed since.
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissed here so it does not outlive the view it was opened from. When the whole screen
        // goes (a rotation, say), its fragment manager has already taken the dialog off.
        bookInfoDialog?.takeIf { it.isAdded }?.dismiss()
        // The progress dialog goes with the child fragments, so a later ImportSuccess must not
        // dismiss it again.
        progressDialog = null
        _binding = null
    }

    companion object {
        /**
         * Column count for the grid.
         */
        const val spanCount = 3
    }
}
