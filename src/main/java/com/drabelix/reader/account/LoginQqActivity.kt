package com.drabelix.reader.account

import android.os.Bundle
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.drabelix.reader.component.activity.BaseActivity

/**
 * QQ sign-in and binding ("option" LoginHelper.OPTION_LOGIN or OPTION_BIND) need the Tencent QQ
 * SDK, which is not part of this build: the screen says so and closes.
 */
@Route(path = "/account/qq")
class LoginQqActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Toast.makeText(this, "QQ登录暂不可用", Toast.LENGTH_SHORT).show()
        finish()
    }
}
