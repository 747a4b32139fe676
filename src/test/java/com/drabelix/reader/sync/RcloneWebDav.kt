package com.drabelix.reader.sync

import com.drabelix.reader.config.UserUsageConfig
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

/** A WebDAV server for the tests: Debian's rclone serving [root] on a free local port, user "u", password "p". */
class RcloneWebDav(val root: File) : Closeable {
    private val port = ServerSocket(0).use { it.localPort }
    val url = "http://127.0.0.1:$port/"
    private val process = ProcessBuilder(
        "rclone", "serve", "webdav", root.path, "--addr", "127.0.0.1:$port", "--user", "u", "--pass", "p", "--config", "/dev/null",
    ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()

    init {
        val end = System.currentTimeMillis() + 20_000
        while (!runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) } }.isSuccess) {
            check(process.isAlive && System.currentTimeMillis() < end) { "rclone serve webdav did not start" }
            Thread.sleep(50)
        }
    }

    /** Stores this server as the app's WebDAV connection, as a passed connection test in Settings leaves it. */
    fun connectTheApp() {
        UserUsageConfig.webDavCloud = url
        UserUsageConfig.webDavUsername = "u"
        UserUsageConfig.webDavPassword = "p"
        UserUsageConfig.webDavConnected = true
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
