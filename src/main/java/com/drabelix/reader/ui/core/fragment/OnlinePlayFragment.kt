package com.drabelix.reader.ui.core.fragment

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 在线播放界面
 */
@Route(path = "/core/reader/online/play")
class OnlinePlayFragment : CoreCommonPlayFragment() {

}
