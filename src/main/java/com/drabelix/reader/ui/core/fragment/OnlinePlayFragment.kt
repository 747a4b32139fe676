package com.drabelix.reader.ui.core.fragment

/**
 * 在线播放界面
 */
class OnlinePlayFragment : CoreCommonPlayFragment() {

}
