package com.drabelix.reader.ui.core.fragment

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Epub的播放页面
 */
@Route(path = "/core/reader/epub/play")
class EpubPlayFragment : CoreCommonPlayFragment() {
}
