package com.drabelix.reader.util

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * The application context, its package info and resource look-ups, for code that has no context
 * of its own. [init] runs first, in ReadApp.onCreate.
 */
object AppUtils {

    lateinit var appContext: Context
        private set

    val packageInfo: PackageInfo
        get() = appContext.packageManager.getPackageInfo(appContext.packageName, 0)

    fun init(application: Application) {
        appContext = application
    }

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(appContext, id)

    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(appContext, id)

    fun getString(@StringRes id: Int): String = appContext.getString(id)
}
