/*
 * Debounces clicks: onClick runs only when at least ignoreTime ms (300 by default) have passed
 * since the previous click.
 */
package com.drabelix.reader.component.view.impl

import android.view.View

open class AntiShakeClickListener(
  private val ignoreTime: Int = DEFAULT_IGNORE_TIME,
  private val onClick: (View?) -> Unit
) : View.OnClickListener {

  private companion object {
    private const val DEFAULT_IGNORE_TIME = 300
  }

  private var prevClickTime: Long = 0

  constructor(onClick: (View?) -> Unit) : this(DEFAULT_IGNORE_TIME, onClick)

  override fun onClick(v: View?) {
    val curTime = System.currentTimeMillis()
    if (curTime - prevClickTime >= ignoreTime) {
      onClick.invoke(v)
    }
    // 记录本次点击时间
    prevClickTime = curTime
  }
}
