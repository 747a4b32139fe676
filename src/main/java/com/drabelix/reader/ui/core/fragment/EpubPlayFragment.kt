package com.drabelix.reader.ui.core.fragment

/**
 * Epub的播放页面
 */
class EpubPlayFragment : CoreCommonPlayFragment() {
}
