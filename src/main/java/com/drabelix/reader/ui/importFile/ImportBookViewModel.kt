/*
 * A ViewModel that drives importing local book files and exposes the candidate list and the import
 * state as LiveData. setImportBookList marks each candidate as already imported when its MD5
 * appears in a caller-supplied list. The per-format import methods set ImportStart on the calling
 * thread, then launch a coroutine on Dispatchers.IO with importFailed, so an uncaught error ends
 * the batch as ImportFail. AZW and AZW3 are handled here through importKindleBooks, while other
 * formats are passed to separate tasks and functions. importProgress and importTotal are shared
 * counters that importKindleBooks reads, so a caller sets them before a batch, as importBook does
 * for one file.
 */
package com.drabelix.reader.ui.importFile

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.ZipUtils
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Book.BookType
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.parser.epub.MyEpubReader
import com.drabelix.reader.parser.mobi.MobiReader
import com.drabelix.reader.parser.txt.TxtReader
import com.drabelix.reader.util.FileUtils.BookFile
import com.drabelix.reader.util.Md5Utils
import java.io.File
import timber.log.Timber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportBookViewModel : ViewModel() {
  /**
   * Starts as an empty list, so observers and getImportBookInfoList see an empty list before
   * setImportBookList has posted.
   */
  private val _importBookInfoList = MutableLiveData<List<ImportBook>>(ArrayList())
  /**
   * Starts at ImportNone, and resetImportState puts it back there.
   */
  private val _importState = MutableLiveData<ImportState>(ImportNone)

  private var bookMD5List: List<String>? = null // 已经导入的书籍

  val importBookInfoList: LiveData<List<ImportBook>>
    get() = _importBookInfoList

  val importState: LiveData<ImportState>
    get() = _importState

  // ------ epub
  var importProgress = 0.0
  /**
   * importTotal is the divisor of every progress fraction, so it must be above zero before
   * importKindleBooks reports progress, while importProgress counts the books finished so far.
   */
  var importTotal = 0
  // A failing import ends the batch with ImportFail, so its progress dialog closes.
  private val importFailed = CoroutineExceptionHandler { _, e -> Timber.e(e); _importState.postValue(ImportFail) }

  // ------ list - start ------
  private var importBookList: List<BookFile> = ArrayList() // all list
  // ------ list - end ------

  fun setImportBookList(list: List<BookFile>, bookMD5List: List<String>) {
    // This is stored before the loop because checkFileIsImported reads the field, not the
    // parameter.
    this.bookMD5List = bookMD5List
    val bookList = ArrayList<ImportBook>()
    // Each file is hashed on the calling thread, so this call takes longer as the files grow
    // larger and more numerous.
    list.forEach {
      bookList.add(
        ImportBook(
          bookFile = it,
          isImported = checkFileIsImported(it)
        )
      )
    }

    // postValue lets this be called off the main thread, but the new list only lands later, so an
    // immediate getImportBookInfoList may still return the old one.
    _importBookInfoList.postValue(bookList)
  }

  fun refreshImportBookList(importBookInfoList: List<ImportBook>) {
    // This assigns value directly, so unlike setImportBookList it must be called on the main
    // thread.
    _importBookInfoList.value = importBookInfoList
  }

  fun getImportBookInfoList(): List<ImportBook> {
    // It falls back to a fresh empty list when the LiveData holds null.
    return importBookInfoList.value ?: arrayListOf()
  }

  private fun checkFileIsImported(file: BookFile): Boolean {
    // While no MD5 list has been set, every file counts as not imported.
    val bookMD5List = bookMD5List ?: return false
    val md5 = Md5Utils.getMd5String(File(file.path))
    return bookMD5List.contains(md5)
  }

  internal fun setImportState(state: ImportState) {
    // A second ImportStart while one is already showing is dropped, but any other state is always
    // assigned. Because this writes value, it must run on the main thread.
    if (importState.value == ImportStart && state is ImportStart) return
    _importState.value = state
  }

  fun resetImportBookInfoList() {
    _importBookInfoList.value = (arrayListOf())
  }

  fun resetImportState() {
    _importState.value = (ImportNone)
  }

  fun importBook(context: Context, importBook: ImportBook) {
    // A single file is a batch of its own, so progress runs from 0 of 1 (importTotal 0 would divide by zero).
    importProgress = 0.0
    importTotal = 1
    // Types not listed fall through to the toast.
    when (importBook.bookFile.bookType) {
      BookType.EPUB ->
        importEpubBookList(listOf(importBook))
      BookType.MOBI ->
        importMobiBookList(listOf(importBook))
      BookType.AZW ->
        importAzwBookList(listOf(importBook))
      BookType.AZW3 ->
        importAzw3BookList(listOf(importBook))
      BookType.PDF ->
        importPdfBookList(listOf(importBook))
      BookType.TXT ->
        importTxtBookList(listOf(importBook))
      BookType.MD ->
        importMdBookList(listOf(importBook))

      else -> Toast.makeText(context, "不支持导入此类型文件", Toast.LENGTH_SHORT).show()
    }
  }

  fun importEpubBookList(epubList: List<ImportBook>, deleteFile: Boolean = false) {
    val bookList = ArrayList<Book>()
    val epubEpubList = ArrayList<Epub>()

    // With an empty list the state stays unchanged, yet the coroutine is still launched.
    if (epubList.isNotEmpty()) {
      setImportState(ImportStart)
    }
    // importFailed in the context catches any exception thrown by the task and posts ImportFail.
    viewModelScope.launch(Dispatchers.IO + importFailed) {
      ImportEpubBookListTask(
        epubList,
        bookList,
        epubEpubList,
        deleteFile,
        this@ImportBookViewModel
      ).run()
    }

  }

  fun importTxtBookList(txtList: List<ImportBook>) {
    val reader = TxtReader
    val bookList = ArrayList<Book>()
    val epubEpubList = ArrayList<Epub>()

    if (txtList.isNotEmpty()) {
      setImportState(ImportStart)
    }
    viewModelScope.launch(Dispatchers.IO + importFailed) {
      // The task receives a mutable copy, so the caller's list is not changed.
      importTxtBookListCoroutine(
        txtList.toMutableList(),
        bookList,
        epubEpubList,
        reader,
        this@ImportBookViewModel
      )
    }
  }

  fun importPdfBookList(pdfList: List<ImportBook>) {
    val bookList = ArrayList<Book>()
    val epubEpubList = ArrayList<Pdf>()
    if (pdfList.isNotEmpty()) {
      setImportState(ImportStart)
    }

    viewModelScope.launch(Dispatchers.IO + importFailed) {
      // This call with four arguments resolves to another importPdfBookList, not to this member
      // that takes one parameter.
      importPdfBookList(
        pdfList,
        bookList,
        epubEpubList,
        this@ImportBookViewModel
      )
    }
  }

  fun importMdBookList(mdList: List<ImportBook>) {
    val bookList = ArrayList<Book>()
    val epubEpubList = ArrayList<Md>()
    if (mdList.isNotEmpty()) {
      setImportState(ImportStart)
    }

    viewModelScope.launch(Dispatchers.IO + importFailed) {
      importMdBookList(
        mdList,
        bookList,
        epubEpubList
      )
    }
  }

  fun importMobiBookList(mobiList: List<ImportBook>) {
    val bookList = ArrayList<Book>()
    val mobiEpubList = ArrayList<Epub>()
    if (mobiList.isNotEmpty()) {
      setImportState(ImportStart)
    }

    viewModelScope.launch(Dispatchers.IO + importFailed) {
      importMobiBookList(
        mobiList,
        bookList,
        mobiEpubList
      )
    }
  }

  fun importAzwBookList(azwList: List<ImportBook>) {
    val bookList = ArrayList<Book>()
    val mobiEpubList = ArrayList<Epub>()
    if (azwList.isNotEmpty()) {
      setImportState(ImportStart)
    }

    viewModelScope.launch(Dispatchers.IO + importFailed) {
      // Files are converted one after another on the IO thread. A file whose conversion yields no
      // epub adds nothing to either list.
      azwList.forEach {
        importKindleBooks(it, bookList, mobiEpubList)
      }
      // Epub rows are inserted before book rows. If no book was collected, nothing is written, but
      // ImportSuccess is still posted.
      if (bookList.isNotEmpty()) {
        if (mobiEpubList.isNotEmpty()) {
          BookDatabase.getDatabase().epubDao().insertEpubList(mobiEpubList)
        }
        BookDatabase.getDatabase().bookDao().insertBookList(bookList)
      }
      // This switches to Main because setImportState assigns LiveData.value.
      withContext(Dispatchers.Main) {
        setImportState(ImportSuccess(BookType.AZW))
      }
    }
  }

  fun importAzw3BookList(azw3List: List<ImportBook>) {

    val bookList = ArrayList<Book>()
    val azw3EpubList = ArrayList<Epub>()
    if (azw3List.isNotEmpty()) {
      setImportState(ImportStart)
    }

    viewModelScope.launch(Dispatchers.IO + importFailed) {
      azw3List.forEach {
        // This works the same way as the AZW batch, except that it reports AZW3 as the success
        // type.
        importKindleBooks(it, bookList, azw3EpubList)
      }
      if (bookList.isNotEmpty()) {
        if (azw3EpubList.isNotEmpty()) {
          BookDatabase.getDatabase().epubDao().insertEpubList(azw3EpubList)
        }
        BookDatabase.getDatabase().bookDao().insertBookList(bookList)
      }
      withContext(Dispatchers.Main) {
        setImportState(ImportSuccess(BookType.AZW3))
      }
    }
  }

  /**
   * Converts a Kindle file to epub, unpacks it and collects the resulting book and epub records.
   */
  internal fun importKindleBooks(
    importBookInfo: ImportBook,
    bookList: MutableList<Book>,
    epubEpubList: MutableList<Epub>
  ) {
    val file = File(importBookInfo.bookFile.path)
    val realMd5 = Md5Utils.getMd5String(file)
    // The folder is named by the content hash under the directory for the book type, so importing
    // identical content twice unpacks into the same folder.
    val outPath = BookType.getDirPathByBookType(importBookInfo.bookFile.bookType) + "$realMd5/"

    val outDir = File(outPath)
    if (!outDir.exists()) outDir.mkdirs()
    // The converted epub goes to the cache directory under the hash, separate from the unpacked
    // folder.
    val outFile = File(FileConfig.cacheDir + "$realMd5.epub")
    MobiReader.convertMobiToEpub(file.absolutePath, outFile.absolutePath)

    // If the conversion left no file, this book is skipped without a record and without a progress
    // step.
    if (outFile.exists()) {
      // A null book throws here, and inside the AZW and AZW3 coroutines that reaches importFailed.
      val book = MyEpubReader.getBookLazy(outFile)!!
      // Unzip progress is posted to the UI thread because setImportState assigns LiveData.value,
      // which must run on the main thread. importProgress counts the finished books of the batch
      // and is only changed there.
      ZipUtils.unzip(outPath, outFile) { p ->
        ThreadUtils.runOnUiThread {
          // The reported fraction is the finished books plus this book's unzipped part, over
          // importTotal. For example, 1.5 with importTotal 3 reports 0.5.
          setImportState(ImportProgress((importProgress + p.coerceAtMost(1f)) / importTotal))
        }
      }
      // The finished-book count is raised on the UI thread, the same thread on which the progress
      // callback reads it.
      ThreadUtils.runOnUiThread { importProgress++ }

      // The sync record stores its path relative to filesDir, so it does not depend on the
      // device's absolute storage root.
      BookDatabase.getDatabase().fileSyncDao().insertFileSync(
        FileSync(
          (outPath + "${realMd5}.epub").removePrefix(FileConfig.filesDir),
          type = FileType.DIR,
          operate = Operate(type = OperateType.CREATE)
        )
      )

      val coverImage = book.coverImage
      // The cover path joins the relative folder, the prefix derived from the OPF href, and the
      // cover href. When the book has no cover or an empty href, it uses "cover". For example,
      // with folder "a/" and prefix "OEBPS/", a missing cover gives "a/OEBPS/cover".
      val coverPath =
        outPath.removePrefix(FileConfig.filesDir) + MyEpubReader.getPathPrefix(book.opfResource.href) + if (coverImage != null && !coverImage.href.isNullOrEmpty()) book.coverImage?.href else "cover"

      // sync
      epubEpubList.add(
        Epub(
          realMd5,
          outPath.removePrefix(FileConfig.filesDir),
          operate = Operate(type = OperateType.CREATE)
        )
      )


      //book中的作者集合 author实体类做的是拼接
      val authorFirstname = book.metadata.authors.map { it.firstname + "·" + it.lastname }

      // Publisher, language, subject and description lists are copied from the epub metadata as
      // they are.
      val publisher = book.metadata.publishers
      val language = book.metadata.language
      val basePath = outPath.removePrefix(FileConfig.filesDir) //初始化以后不再发生变化

      val subject = book.metadata.subjects
      val description = book.metadata.descriptions

      // sync
      bookList.add(
        Book(
          MD5 = realMd5,
          title = book.title,
          author = authorFirstname,
          publisher = publisher,
          language = language,
          path = basePath,
          subject = subject,
          description = description,
          cover = coverPath,
          bookType = importBookInfo.bookFile.bookType,
          editable = false,
          operate = Operate(type = OperateType.CREATE)
        )
      )

    }
  }

  fun importOnlineNovel(onLine: Online, chapterIndex: Int, optionResult: (OptionResult<Book>) -> Unit) {
    // The fully qualified name is needed because this member has the same name and parameters, so
    // an unqualified call would call itself. The launch has no importFailed, so importState is not
    // touched and the result arrives only through optionResult.
    viewModelScope.launch(Dispatchers.IO) { com.drabelix.reader.ui.importFile.importOnlineNovel(onLine, chapterIndex, optionResult) }
  }

  fun importCrawlBook(crawlBook: CrawlBook, chapterIndex: Int, optionResult: (OptionResult<Book>) -> Unit) {
    // Like the online import, this runs on IO without importFailed and reports its result only
    // through optionResult.
    viewModelScope.launch(Dispatchers.IO) { ImportCrawlBookTask(crawlBook, chapterIndex, optionResult).run() }
  }
}
