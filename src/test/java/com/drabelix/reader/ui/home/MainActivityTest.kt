package com.drabelix.reader.ui.home

import android.widget.TextView
import com.drabelix.reader.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun opensOnBookshelf() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            val activity = controller.get()
            assertEquals("书架", activity.findViewById<TextView>(R.id.title_main)!!.text.toString())
        }
    }
}
