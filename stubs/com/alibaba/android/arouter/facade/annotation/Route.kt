// Stand-in for ARouter's @Route (the served ARouter finds routes by scanning dex files, which a JVM has not).
package com.alibaba.android.arouter.facade.annotation

/** Marks a screen, fragment or provider reachable by [path]. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Route(val path: String)
