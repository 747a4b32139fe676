// Stand-in for the ARouter router (com.alibaba:arouter-api). The served ARouter fills its route tables by
// scanning the app's dex files, which a JVM under Robolectric has not; this one reads the @Route
// annotations of the app's own classes instead, and starts activities, makes fragments and providers.
package com.alibaba.android.arouter.launcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.facade.template.ISyringe
import java.io.File
import java.io.Serializable
import java.net.JarURLConnection

class ARouter private constructor() {

    fun build(path: String): Postcard = Postcard(path)

    /** The provider whose class implements [service], or null when no route has one. */
    fun <T> navigation(service: Class<out T>): T? =
        routes.values.firstOrNull { service.isAssignableFrom(it) }?.let { service.cast(provider(it)) }

    /** Runs the `X$$ARouter$$Autowired` injector of the target's class, if it has one. */
    fun inject(target: Any) {
        val injector = runCatching { Class.forName(target.javaClass.name + "\$\$ARouter\$\$Autowired") }.getOrNull() ?: return
        (injector.getDeclaredConstructor().newInstance() as ISyringe).inject(target)
    }

    internal fun navigate(postcard: Postcard, context: Context?): Any? {
        val target = routes[postcard.path] ?: throw IllegalStateException("There is no route matched the path [${postcard.path}]")
        return when {
            Activity::class.java.isAssignableFrom(target) -> {
                val from = context ?: app
                val intent = Intent(from, target).putExtras(postcard.extras)
                if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                from.startActivity(intent)
                null
            }
            IProvider::class.java.isAssignableFrom(target) -> provider(target)
            else -> target.getDeclaredConstructor().newInstance().also { fragment ->
                when (fragment) {
                    is androidx.fragment.app.Fragment -> fragment.arguments = postcard.extras
                    is android.app.Fragment -> fragment.arguments = postcard.extras
                }
            }
        }
    }

    private fun provider(target: Class<*>): Any = providers.getOrPut(target) {
        (target.getDeclaredConstructor().newInstance() as IProvider).also { it.init(app) }
    }

    companion object {
        private val instance = ARouter()
        private lateinit var app: Application
        private val routes = HashMap<String, Class<*>>()
        private val providers = HashMap<Class<*>, IProvider>()

        @JvmStatic
        fun getInstance(): ARouter = instance

        @JvmStatic
        fun openLog() = Unit

        @JvmStatic
        fun openDebug() = Unit

        /** Reads the routes of every class under the application's package. */
        @JvmStatic
        fun init(application: Application) {
            app = application
            val loader = application.javaClass.classLoader!!
            val root = application.packageName.substringBeforeLast('.').replace('.', '/')
            for (url in loader.getResources(root)) {
                val names = if (url.protocol == "jar") {
                    (url.openConnection() as JarURLConnection).jarFile.entries().toList().map { it.name }
                        .filter { it.startsWith(root) }
                } else {
                    val base = File(url.toURI()).path.removeSuffix(root)
                    File(url.toURI()).walk().filter { it.isFile }.map { it.path.removePrefix(base) }.toList()
                }
                names.filter { it.endsWith(".class") }.forEach { name ->
                    val type = runCatching { Class.forName(name.removeSuffix(".class").replace('/', '.'), false, loader) }.getOrNull()
                    type?.getAnnotation(Route::class.java)?.let { routes[it.path] = type }
                }
            }
        }
    }
}

/** A route being built: its path and the extras the screen gets. */
class Postcard(val path: String) {
    val extras = Bundle()

    fun withString(key: String?, value: String?) = apply { extras.putString(key, value) }
    fun withInt(key: String?, value: Int) = apply { extras.putInt(key, value) }
    fun withSerializable(key: String?, value: Serializable?) = apply { extras.putSerializable(key, value) }

    /** Object extras go through the app's SerializationService as a string. */
    fun withObject(key: String?, value: Any?) = apply {
        val service = ARouter.getInstance().navigation(SerializationService::class.java)
            ?: throw IllegalStateException("withObject needs a SerializationService route")
        extras.putString(key, service.object2Json(value))
    }

    fun navigation(): Any? = navigation(null)

    fun navigation(context: Context?): Any? = ARouter.getInstance().navigate(this, context)
}
