/*
 * Hands out the system ConnectivityManager, cached through a weak reference and looked up again
 * from AppUtils.appContext once it is collected. The other helpers build on it: they check for a
 * default network, add or remove network callbacks, and read the first IPv4 address.
 * waitUtilNetworkAvailable uses the add and remove helpers to suspend until a network appears. It
 * must remove the exact callback object it registered.
 */
package com.drabelix.reader.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import java.lang.ref.WeakReference
import java.net.Inet4Address
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 网络相关工具
 */
object NetworkUtils {

    private const val TAG = "NetworkUtils"
    /**
     * Held weakly so the manager can be garbage-collected; getConnectivityManager refills it on
     * the next call.
     */
    private var connectivityManager: WeakReference<ConnectivityManager>? = null
    fun getConnectivityManager(): ConnectivityManager {
        return connectivityManager?.get() ?: AppUtils.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE)
            .let { it as ConnectivityManager }
            .also { connectivityManager = WeakReference(it) }
    }



    /**
     * 判断网络是否可用
     */
    fun isNetworkAvailable(): Boolean {
        // Only checks that some default network exists, not whether it actually reaches the
        // internet.
        return getConnectivityManager().activeNetwork != null
    }

    /**
     * 添加网络变化监听器
     */
    fun addNetworkChangeCallback(action: ConnectivityManager.NetworkCallback) {
        val manager = getConnectivityManager()
        // From API 24 the callback follows the system default network. Earlier levels register for
        // every network with the INTERNET capability, so onAvailable may fire for networks that
        // are not the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(action)
        } else {
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            manager.registerNetworkCallback(builder.build(), action)
        }
    }

    /**
     * 删除网络变化监听器
     */
    fun removeNetworkChangeCallback(action: ConnectivityManager.NetworkCallback) {
        // The same callback instance that was registered must be passed. The framework rejects
        // callbacks that are not registered, which is why the cancellation path wraps this call in
        // runCatching.
        getConnectivityManager().unregisterNetworkCallback(action)
    }

    /**
     * 等待直到网络可用
     */
    @SuppressLint("MissingPermission")
    suspend fun waitUtilNetworkAvailable() = suspendCancellableCoroutine<Network> {
        // Fast path: if a network is already active, resume at once without registering anything.
        val currentNetwork = getConnectivityManager().activeNetwork
        if (currentNetwork != null) {
            it.resume(currentNetwork)
        } else {
            // Shared by onAvailable and the cancellation handler, so the continuation is resumed
            // at most once and the callback is removed at most once, whichever comes first.
            var isResumed = false
            val action = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    if (isResumed) return
                    isResumed = true
                    // Unregistered before resuming so the callback fires only once; later network
                    // changes are ignored.
                    removeNetworkChangeCallback(this)
                    it.resume(network)
                }
            }

            addNetworkChangeCallback(action)
            it.invokeOnCancellation {
                if (!isResumed) {
                    isResumed = true
                    runCatching { removeNetworkChangeCallback(action) }
                }
            }
        }
    }

    /**
     * 获取本地局域网IP
     */
    fun getLocalIp(): String {
        return getConnectivityManager().run {
            // When there is no active network, getLinkProperties(null) gives null, the whole chain
            // is null, and the result falls back to "".
            val currentLink = getLinkProperties(activeNetwork)
            val currentIps = currentLink?.linkAddresses
            // Takes the first IPv4 address in the link's list order; IPv6 addresses are skipped.
            val ip = currentIps?.firstOrNull { it.address is Inet4Address }
            ip?.address?.hostAddress
        } ?: ""
    }
}
