package com.drabelix.reader.ui.menu.storage.online.window

import android.app.Activity
import com.drabelix.reader.ui.menu.storage.online.adapter.SearchClassificationAdapter

/** Drop-down of the online store's classifications (novel, comic). */
class SearchClassificationWindow(activity: Activity, optionList: List<String>) :
    SearchOptionWindow(activity, optionList, ::SearchClassificationAdapter)
