package com.drabelix.reader.ui.core

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills bookMD5 on MdReadActivity from its launch intent.
 */
class `MdReadActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as MdReadActivity
        // With no extras, or no "bookMD5" key, the field keeps its current value.
        substitute.bookMD5 = if (substitute.intent.extras == null) substitute.bookMD5 else substitute.intent.extras!!.getString(
            "bookMD5",
            substitute.bookMD5
        )
    }
}
