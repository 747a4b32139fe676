/*
 * Switches the bookshelf to the chosen tag, passing null through as it is, then closes the tag
 * window.
 */
package com.drabelix.reader.ui.home

import com.drabelix.reader.ui.home.window.BookTagWindow

class BookTagSelected(private val activity: MainActivity, private val window: BookTagWindow) : (String?) -> Unit {
    override fun invoke(bookTag: String?) {
        this.activity.bookshelfViewModel.switchCurrentTag(bookTag)
        this.window.dismiss()
    }
}
