/*
 * Lists book files of the supported formats found on device storage, lets the user tick some, and
 * imports them through an activity-scoped view model. After the storage-manager permission check
 * passes, the files are scanned off the main thread and handed to the view model with the MD5s of
 * undeleted shelf books; the observed list feeds the adapter and the loading animation. Save
 * splits the ticked books by type and records each started type in allFinished. The importState
 * observer shows progress, crosses off each type that reports success, and after the last one
 * reloads the bookshelf and pops back.
 */
package com.drabelix.reader.ui.importFile

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.component.dialog.ProgressDialog
import com.drabelix.reader.component.fragment.BaseFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.FragmentImportBinding
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.PermissionRequester
import com.drabelix.reader.util.PermissionRequesterUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@Route(path = "/reader/import")
class ImportFragment : BaseFragment() {
    val TAG = "ImportFragment"
    private lateinit var binding: FragmentImportBinding
    private val importBookViewModel by activityViewModels<ImportBookViewModel>()

    private val bookshelfViewModel by activityViewModels<BookshelfViewModel>()

    /**
     * Built as a field initializer, so it exists before any lifecycle callback runs and can be
     * passed to both permission checks.
     */
    private val permissionRequester = PermissionRequester(this)

    private var importBookAdapter: ImportBookAdapter? = null
    /**
     * Starts as a private list, but the importBookInfoList observer replaces it with the view
     * model's own list, so the checked flags set here are the ones Save reads.
     */
    private var importBookInfoList: MutableList<ImportBook> = mutableListOf()

    private var progressDialog: ProgressDialog? = null
    private var policyDialog: AlertDialog? = null
    /**
     * Book types whose import was started by this screen and has not yet reported success;
     * ImportFail empties it.
     */
    private val allFinished: MutableList<Book.BookType> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_import, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentImportBinding.bind(view)
        initViews()
        initViewModel()
    }

    /**
     * Runs again each time the screen resumes, for example after returning from a permission
     * screen, so a newly granted permission triggers a rescan.
     */
    override fun onResume() {
        super.onResume()
        context?.let {
            PermissionRequesterUtils.checkStorageManagerPermission(
                it,
                permissionRequester
            ) {
                refreshBooks()
            }
        }
    }

    private fun initViews() {
        context?.let {
            binding.bookList.layoutManager = LinearLayoutManager(it)
            // Seeds the list with whatever the view model holds now, so ticks made before the
            // first observation land on those same items.
            importBookInfoList?.addAll(importBookViewModel.getImportBookInfoList())

            // The callback gets the adapter position and the new state and writes it straight into
            // the matching ImportBook, so no extra selection set is kept.
            importBookAdapter = ImportBookAdapter(it) { position, selected ->
                // 处理选中状态改变
                importBookInfoList?.get(position)?.checked = selected
            }
            binding.bookList.adapter = importBookAdapter
        }
        // Mutates every item of the current LiveData value and republishes it, so the adapter
        // rebinds with all rows ticked or cleared; nothing happens while that value is null.
        binding.allSelectCheckbox.setOnCheckedChangeListener { _, isChecked ->
            importBookViewModel.importBookInfoList.value?.let { books ->
                books.forEach { it.checked = isChecked }
                importBookViewModel.refreshImportBookList(books)
            }
        }
        binding.back.setOnClickListener(AntiShakeClickListener {
            back()
        })
        // With nothing ticked, Save just leaves the screen instead of starting an empty import.
        binding.save.setOnClickListener(AntiShakeClickListener {
            val selectedItems = importBookInfoList?.filter { it.checked }  // 获取所有选中的项
            if (selectedItems != null) {
                if(selectedItems.isEmpty()){
                    back()
                }else{
                    importBookList(selectedItems)
                }
            }
        })
    }

    private fun refreshBooks() {
        // Scanning storage is blocking work, so it runs on the IO dispatcher; only the toast
        // switches back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val books = FileUtils().getSpecificTypeOfFile(
                arrayOf(
                    Book.BookType.EPUB.suffix,
                    Book.BookType.PDF.suffix,
                    Book.BookType.MD.suffix,
                    Book.BookType.MOBI.suffix,
                    Book.BookType.AZW.suffix,
                    Book.BookType.AZW3.suffix,
                    Book.BookType.TXT.suffix,
                )
            )
            // The MD5s of books still on the shelf are passed with the found files to
            // setImportBookList.
            val md5List = bookshelfViewModel.undeletedBookList.map { it.MD5 }
            // An empty scan leaves the view model's list untouched, so the loading animation keeps
            // showing.
            if(books.isEmpty()){
                withContext(Dispatchers.Main){
                    Toast.makeText(context, "数据为空", Toast.LENGTH_SHORT).show()
                }
            }else{
                importBookViewModel.setImportBookList(books, md5List)
            }
        }
    }


    private fun initViewModel() {
        context?.let {
            PermissionRequesterUtils.checkStorageManagerPermission(
                it,
                permissionRequester,
                parentFragmentManager
            ) {
                refreshBooks()
            }
        }


        // The list is kept by reference, so later checked changes made through the adapter
        // callback mutate the view model's items.
        importBookViewModel.importBookInfoList.observe(viewLifecycleOwner) { list ->
            importBookInfoList = list as MutableList<ImportBook>
            importBookAdapter?.updateBookList(list)

            // An empty list means nothing has been found yet, so the loading GIF plays; any
            // content hides it.
            if (list.isEmpty()) {
                // 如果列表为空，开始加载动画
                Glide.with(this)
                    .asGif()
                    .load(R.drawable.loading)
                    .into(binding.findBookLoading)
            } else {
                // 如果列表有数据，隐藏加载动画
                binding.findBookLoading.visibility = View.GONE
            }
        }
        // importState lives in an activity-scoped view model, so the last state is replayed to a
        // new observer. An ImportSuccess for a type this screen did not start (an old one, or a
        // picker import's) is ignored.
        importBookViewModel.importState.observe(viewLifecycleOwner){ importState ->
            when(importState){
                is ImportStart -> {
                    showProgressDialog()
                }

                is ImportProgress -> {
                    // Treats the reported progress as a fraction, so 0.25 shows as 25.
                    progressDialog?.setProgress(importState.progress * 100)
                }

                is ImportSuccess -> {
                    Timber.tag("answer-booktype").i("bookType= %s",importState.bookType)
                    // remove returns false for a type that is not pending, so stray successes do
                    // nothing. With EPUB and PDF started, EPUB's success leaves PDF pending; PDF's
                    // success empties the list and closes the screen.
                    if (allFinished.remove(importState.bookType) && allFinished.isEmpty()) {
                        dismissProgressDialog()
                        bookshelfViewModel.initBookList()
                        back()
                    }
                }

                is ImportFail -> {
                    // Clearing every pending type means successes still arriving from other types
                    // in this run cannot close the screen; the user stays to see the failure.
                    allFinished.clear()
                    dismissProgressDialog()
                    Toast.makeText(context, "导入失败", Toast.LENGTH_SHORT).show()
                }

                ImportNone -> {}

            }
        }
    }
    private fun showProgressDialog() {
        // Reuses a dialog already attached under the tag, so a second ImportStart does not stack
        // another one.
        var progressDialog = childFragmentManager.findFragmentByTag(ProgressDialog.TAG) as? ProgressDialog
        // The field always points at the current dialog, attached or new, so progress updates and
        // dismiss reach it.
        this.progressDialog = progressDialog
        if (progressDialog == null) {
            progressDialog = ProgressDialog.Builder()
                .setTitle("正在导入中，请稍后...")
                .build()
            this.progressDialog = progressDialog
            progressDialog?.show(
                childFragmentManager,
                ProgressDialog.TAG
            )
        }
    }
    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    //导入书籍
    private fun importBookList(bookList: List<ImportBook>) {
        val epubBooks = bookList.filter { it.bookFile.bookType == Book.BookType.EPUB }
        val txtBooks = bookList.filter { it.bookFile.bookType == Book.BookType.TXT }
        val pdfBooks = bookList.filter { it.bookFile.bookType == Book.BookType.PDF }
        val mdBooks = bookList.filter { it.bookFile.bookType == Book.BookType.MD }
        val mobiBooks = bookList.filter { it.bookFile.bookType == Book.BookType.MOBI }
        val azwBooks = bookList.filter { it.bookFile.bookType == Book.BookType.AZW }
        val azw3Books = bookList.filter { it.bookFile.bookType == Book.BookType.AZW3 }

        // Both are set before any import call, so every type counts against one total; 3 EPUB and
        // 2 TXT books give 5.
        importBookViewModel.importProgress = 0.0
        importBookViewModel.importTotal = epubBooks.size + txtBooks.size + pdfBooks.size + mdBooks.size + mobiBooks.size +
                azwBooks.size + azw3Books.size

        // Each type is added before its import starts, so its success finds it pending; types with
        // no ticked books are never awaited.
        if (epubBooks.isNotEmpty()) {
            allFinished.add(Book.BookType.EPUB)
            importBookViewModel.importEpubBookList(epubBooks)
        }
        if (txtBooks.isNotEmpty()) {
            allFinished.add(Book.BookType.TXT)
            importBookViewModel.importTxtBookList(txtBooks)
        }
        if (pdfBooks.isNotEmpty()) {
            allFinished.add(Book.BookType.PDF)
            importBookViewModel.importPdfBookList(pdfBooks)
        }
        if (mdBooks.isNotEmpty()) {
            allFinished.add(Book.BookType.MD)
            importBookViewModel.importMdBookList(mdBooks)
        }
        if (mobiBooks.isNotEmpty()) {
            allFinished.add(Book.BookType.MOBI)
            importBookViewModel.importMobiBookList(mobiBooks)
        }
        if (azwBooks.isNotEmpty()) {
            allFinished.add(Book.BookType.AZW)
            importBookViewModel.importAzwBookList(azwBooks)
        }
        if (azw3Books.isNotEmpty()) {
            allFinished.add(Book.BookType.AZW3)
            importBookViewModel.importAzw3BookList(azw3Books)
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // The view model outlives this fragment, so its list and state are reset to keep a later
        // instance from receiving this run's data when it starts observing.
        importBookViewModel.resetImportBookInfoList()
        importBookViewModel.resetImportState()
    }

    private fun back(){
        // Leaves by popping the parent's back stack, the same route used after a completed import.
        parentFragmentManager.popBackStack()
    }
}
