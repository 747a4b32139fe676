package com.drabelix.reader.ui.menu.storage.online.window

import android.app.Activity
import com.drabelix.reader.ui.menu.storage.online.adapter.SearchTypeAdapter

/** Drop-down of the online store's search types (title, author, fiction type). */
class SearchTypeWindow(activity: Activity, optionList: List<String>) :
    SearchOptionWindow(activity, optionList, ::SearchTypeAdapter)
