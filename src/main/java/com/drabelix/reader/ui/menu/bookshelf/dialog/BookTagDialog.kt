/*
 * Shows a centered dialog for picking one book's tags and adding new ones, then saves the choice
 * with the book. The tag grid is backed by the caller's allTags list, with an add-tag entry put in
 * front. The adapter's callback opens an input dialog, and each accepted tag goes into both
 * allTags and the working selection. Saving writes the selection to book.tag, stores the book on
 * an IO coroutine, then calls updateTag on the main thread and closes.
 */
package com.drabelix.reader.ui.menu.bookshelf.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.BaseDialogFragment
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.DialogBookTagBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.menu.bookshelf.adapter.BookTagSelectAdapter
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.DimensionUtil
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * allTags is changed in place: the add-tag label goes in at index 0 and new tags at index 1, so
 * the caller sees these entries afterwards.
 */
class BookTagDialog(
    val book: Book,
    private val allTags: MutableList<String>,
    private val updateTag: (() -> Unit)? = null
) : BaseDialogFragment() {

    /** For the system's re-creation only: such a dialog closes in onCreate. */
    constructor() : this(Book("", "", editable = false, operate = Operate(type = OperateType.CREATE)), mutableListOf())

    companion object {
        const val TAG = "BookTagDialog"
    }

    /**
     * Set in onCreateView; onViewCreated and the input callback both read it.
     */
    lateinit var binding: DialogBookTagBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (rotation, process restore), the dialog has lost its book and
        // callback, so it closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogBookTagBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back and outside taps do nothing, so only the save and cancel buttons close the dialog.
        setCancelable(false)
        val ctx = context ?: return
        // A working copy, so book.tag stays untouched until save and cancel drops any changes.
        val bookTags = book.tag?.toMutableList() ?: mutableListOf()
        // Position 0 holds the "add tag" entry
        allTags.add(0, AppUtils.getString(R.string.add_tag))
        // The lambda receives the adapter as it, which is used to redraw the grid after a tag is
        // added.
        val adapter = BookTagSelectAdapter(ctx, allTags, bookTags) {
            MaterialDialog(ctx).apply {
                input(hint = AppUtils.getString(R.string.add_tag)) { _, text ->
                    val newTag = text.trim().toString()
                    // The text is trimmed first, so " work " becomes "work". If allTags already
                    // holds "work", a toast shows and nothing changes. Text equal to the add-tag
                    // label also counts as a duplicate.
                    when {
                        newTag.isEmpty() -> {
                            Toast.makeText(ctx, "无效的标签", Toast.LENGTH_SHORT).show()
                        }
                        allTags.contains(newTag) -> {
                            Toast.makeText(ctx, "已有相同标签", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            // Index 1 puts the new tag right after the add entry. Adding it to
                            // bookTags also selects it at once.
                            allTags.add(1, newTag)
                            bookTags.add(newTag)
                            binding.tip.visibility = View.VISIBLE
                            it.notifyDataSetChanged()
                        }
                    }
                }
                positiveButton(R.string.submit)
                show()
            }
        }
        binding.apply {
            tags.layoutManager = FlexboxLayoutManager(ctx, FlexDirection.ROW, FlexWrap.WRAP)
            tags.adapter = adapter
            // The book is saved with the working tag list. The callback and dismiss are switched
            // back to the main thread because they touch the UI.
            save.setOnClickListener(AntiShakeClickListener {
                kotlinx.coroutines.GlobalScope.launch(Dispatchers.IO) {
                    book.tag = bookTags
                    BookDatabase.getDatabase().bookDao().insertBook(book)
                    withContext(Dispatchers.Main) {
                        updateTag?.invoke()
                        dismiss()
                    }
                }
            })
            cancel.setOnClickListener(AntiShakeClickListener {
                dismiss()
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is 90% of the screen width, so 1080 px gives 972. The transparent background
        // lets the layout's own background show.
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setLayout(
                    (DimensionUtil.getScreenDimensions(AppUtils.appContext).widthPixels * 0.9f).toInt(),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                window.setGravity(Gravity.CENTER)
            }
        }
    }

}
