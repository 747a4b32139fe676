/*
 * Fills OnlineReadActivity's bookMD5, prefix and type fields from its launch intent when ARouter
 * injects the activity. Each field keeps its current value when its key is absent. The two string
 * fields also keep their values when the intent has no extras bundle at all.
 */
package com.drabelix.reader.ui.core

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `OnlineReadActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        val substitute = target as OnlineReadActivity
        substitute.bookMD5 = if (substitute.intent.extras == null) substitute.bookMD5 else substitute.intent.extras!!.getString(
            "bookMD5",
            substitute.bookMD5
        )
        substitute.prefix = if (substitute.intent.extras == null) substitute.prefix else substitute.intent.extras!!.getString(
            "prefix",
            substitute.prefix
        )
        // No extras check is needed here because getIntExtra already returns the current type when
        // there are no extras or no such key.
        substitute.type = substitute.intent.getIntExtra("type", substitute.type)
    }
}
