/*
 * Shows an EPUB book's cover and lets the user edit its title, authors, publishers and
 * descriptions, then saves the changes. onViewCreated fills each text field from the epub metadata
 * through the set helpers. On save, the matching get helpers parse the fields back into that same
 * metadata object. A background coroutine then rewrites the OPF file in the book's directory and
 * copies the metadata onto the database Book with an UPDATE operation. Back on the main thread, it
 * runs the optional callback and closes the dialog.
 */
package com.drabelix.reader.ui.menu.bookshelf.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.BaseDialogFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.databinding.DialogBookInfoBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.parser.epub.MyEpubWriter
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.siegmann.epublib.domain.Author
import nl.siegmann.epublib.domain.Book as EpubBook

/**
 * The epub metadata is changed in place, so the caller's EpubBook object sees the edits even
 * before the OPF file is written.
 */
class BookInfoDialog(
    val book: Book,
    private val epubBook: EpubBook,
    private val updateInfo: (() -> Unit)? = null
) : BaseDialogFragment() {

    /** For the system's re-creation only: such a dialog closes in onCreate. */
    constructor() : this(Book("", "", editable = false, operate = Operate(type = OperateType.CREATE)), EpubBook())


    companion object {
        val TAG = "BookInfoDialog"

    }

    /**
     * Assigned in onCreateView; every set and get helper reads it, so none of them may run before
     * the view exists.
     */
    lateinit var binding: DialogBookInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has lost its book and
        // callback, so it closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogBookInfoBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside taps are ignored, so only the save or cancel button closes the
        // dialog.
        setCancelable(false)
        val context: Context = getContext() ?: return
        // The book stores its cover path relative to the app files directory.
        val cover = FileConfig.filesDir + book.cover

        val options = RequestOptions().transform(
            RoundedCorners(resources.getDimensionPixelSize(R.dimen.dp_20)),
        )

        // Keying the cache signature on the file's modification time makes Glide reload a cover
        // that was replaced at the same path.
        Glide.with(context).load(cover).error(R.drawable.book_error).apply(options)
            .signature(ObjectKey(File(cover).lastModified())).into(binding.bookCover)


        setBookName()
        setAuthors()
        setPublishers()
        setDescriptions()

        binding.save.setOnClickListener(AntiShakeClickListener {

            // The metadata is updated on the main thread, where the views can be read, before the
            // background coroutine writes the OPF file.
            epubBook.metadata.also {
                it.titles = getBookName()
                it.authors = getAuthors()
                it.publishers = getPublishers()
                it.descriptions = getDescriptions()
            }


            GlobalScope.launch(Dispatchers.IO) {
                // The OPF href is resolved under the book's own folder, for example epubDir + MD5
                // + "/" + href.
                val opf = File(getFileBaseDir() + epubBook.opfResource.href)
                MyEpubWriter.writerOpf(epubBook, opf)
                book.also {
                    it.title = epubBook.title
                    // First name and last name are joined with no separator between them.
                    it.author = epubBook.metadata.authors.map {
                        it.firstname + it.lastname
                    }
                    it.publisher = epubBook.metadata.publishers
                    it.subject = epubBook.metadata.subjects
                    it.description = epubBook.metadata.descriptions
                    // Marks the stored row as an update for the sync operation log.
                    it.operate = Operate(type = OperateType.UPDATE)
                }
                BookDatabase.database.bookDao().insertBook(book)

                // The callback and dismiss touch the UI, so they run back on the main thread.
                withContext(Dispatchers.Main) {
                    updateInfo?.invoke()
                    dismiss()
                }
            }


        })

        binding.cancel.setOnClickListener(AntiShakeClickListener {
            dismiss()
        })


    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Sets the width to 90 percent of the screen, so a 1080-pixel-wide screen gives a
            // 972-pixel dialog.
            setLayout(
                (0.9f * DimensionUtil.getScreenDimensions(AppUtils.appContext).widthPixels).toInt(),

                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.CENTER)

        }
    }

    private fun setBookName() {
        binding.bookNameEdit.setText(
            Editable.Factory.getInstance()
                .newEditable(epubBook.metadata.firstTitle)
        )
    }

    /**
     * Replaces only the first title and keeps any others; if there are no titles, the edited name
     * becomes the only one.
     */
    private fun getBookName(): List<String> {
        val list: MutableList<String> = epubBook.metadata.titles.toMutableList()
        val name = binding.bookNameEdit.text.toString()

        if (list.isEmpty()) {
            list.add(name)
        } else {
            list[0] = binding.bookNameEdit.text.toString()
        }
        return list
    }

    /**
     * Builds "lastname·firstname" for each author and separates authors with ";", with none at the
     * end; for example, two authors give "Smith·John;Doe" when the second has no first name.
     */
    private fun setAuthors() {
        var authors = ""
        epubBook.metadata.authors.forEachIndexed { index, author ->
            authors += run {
                var name = author.lastname
                if (author.firstname.isNotEmpty()) {
                    name += "·" + author.firstname
                }
                if (index != epubBook.metadata.authors.lastIndex) {
                    name += ";"
                }
                name
            }
        }
        binding.bookAuthorEdit.setText(
            Editable.Factory.getInstance().newEditable(authors)
        )
    }
    /**
     * Reverses setAuthors: it splits on ";" and then on "·", taking part 0 as the last name and
     * part 1 as the first name and ignoring any further parts; an empty field still gives one
     * author with an empty name.
     */
    private fun getAuthors() : List<Author>{
        val list = mutableListOf<Author>()
        binding.bookAuthorEdit.text.toString().split(';').forEach {name ->
            val author = name.split('·')
            if(author.size >= 2){
                list.add(Author(author[1], author[0]))
            }else{
                list.add(Author(author[0]))
            }
        }
        return list
    }
    private fun setPublishers() {
        binding.bookPublishEdit.setText(
            Editable.Factory.getInstance().newEditable(
                epubBook.metadata.publishers.joinToString(";")
            ))

    }
    /**
     * An empty field gives a list holding one empty string, and a ";" typed inside a publisher's
     * name splits it into two entries.
     */
    private fun getPublishers(): List<String>{
        return binding.bookPublishEdit.text.toString().split(';').toMutableList()
    }

    private fun setDescriptions() {
        binding.bookDescriptionsEdit.setText(
            Editable.Factory.getInstance().newEditable(
                epubBook.metadata.descriptions.joinToString(";")
            ))

    }

    /**
     * Uses the same ";" splitting as the publishers, so an empty field or a ";" inside the text
     * behaves the same way.
     */
    private fun getDescriptions(): List<String>{
        return binding.bookDescriptionsEdit.text.toString().split(';').toMutableList()

    }

    /**
     * A type not listed here gives "", which leaves the path starting at the MD5 folder.
     */
    private fun getFileParentDir(): String {
        return when (book.bookType) {
            Book.BookType.EPUB -> FileConfig.epubDir
            Book.BookType.TXT -> FileConfig.txtDir
            Book.BookType.MOBI -> FileConfig.mobiDir
            Book.BookType.AZW -> FileConfig.azwDir
            Book.BookType.AZW3 -> FileConfig.azw3Dir
            else -> ""
        }
    }
    /**
     * The book's folder is named after its MD5 and ends with "/", so the OPF href can be appended
     * directly.
     */
    private fun getFileBaseDir(): String {
        return getFileParentDir() + book.MD5 + "/"
    }
}
