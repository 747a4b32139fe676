package com.drabelix.reader.ui.menu.bookshelf

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.menu.bookshelf.enumType.BookOption
import com.drabelix.reader.ui.menu.bookshelf.window.BookOptionWindow
import com.drabelix.reader.util.AppUtils

/**
 * The tap on a book's title: the option window for the book's type, under the title, its choices
 * handled by BookOptionHandler.
 */
internal fun initViewsAdapterAction(context: Context, fragment: BookshelfFragment): (View, Book) -> Unit =
    { view, book ->
        val window = BookOptionWindow(context, BookOption.getToolTypeByBookType(book).toList())
        window.setOptionClickCallback(BookOptionHandler(window, fragment, book, context))
        window.showAsDropDown(view)
    }

/**
 * Even spacing around the cells of the shelf grid (BookshelfFragment.spanCount columns).
 */
internal fun initViewsItemDecoration(): RecyclerView.ItemDecoration {
    val space = AppUtils.appContext.resources.getDimensionPixelSize(R.dimen.dp_10)
    val spanCount = BookshelfFragment.spanCount
    return object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val column = parent.getChildAdapterPosition(view) % spanCount
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
            outRect.bottom = space
        }
    }
}

/**
 * After a new cover was picked (on the main thread): a damaged image is reported, otherwise the
 * book's row shows the new cover.
 */
internal fun finishImageInsert(isCorrupted: Boolean, context: Context, fragment: BookshelfFragment) {
    if (isCorrupted) {
        Toast.makeText(context, "图片已损坏，请重新选择", Toast.LENGTH_SHORT).show()
    } else {
        fragment.bookshelfAdapter?.updateBookByMD5(fragment.optionBook?.MD5)
    }
}
