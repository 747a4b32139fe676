package com.drabelix.reader.sync

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.Properties
import kotlin.concurrent.thread
import org.gaul.s3proxy.AuthenticationType
import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStore
import org.jclouds.blobstore.BlobStoreContext
import org.jclouds.filesystem.reference.FilesystemConstants

/**
 * A real S3-compatible server for the tests: s3proxy on 127.0.0.1, its blobs kept in [dir]. The app reaches it
 * through a relay on a free port ([endpoint]): a slow link (2 ms an 8 KB read towards the app) that can drop a
 * connection mid-reply, like a network that goes away.
 */
class S3Server(dir: File) {
    val blobStore: BlobStore = ContextBuilder.newBuilder("filesystem")
        .overrides(Properties().apply { setProperty(FilesystemConstants.PROPERTY_BASEDIR, dir.path) })
        .build(BlobStoreContext::class.java).blobStore

    private val proxy = S3Proxy.builder().blobStore(blobStore).endpoint(URI.create("http://127.0.0.1:0"))
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build()

    private val relay = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    val endpoint = "http://127.0.0.1:${relay.localPort}"

    /** When above 0, the next connection that has carried this many bytes to the app is dropped. */
    @Volatile
    var cutAfter = 0L

    /** Bytes the server has sent to the app. */
    @Volatile
    var bytesToApp = 0L

    /** Starts it with one empty bucket, [BUCKET]. */
    fun start() = apply {
        proxy.start()
        repeat(500) { if (proxy.state != "STARTED") Thread.sleep(10) }
        blobStore.createContainerInLocation(null, BUCKET)
        thread(isDaemon = true) {
            while (true) {
                val app = runCatching { relay.accept() }.getOrNull() ?: break
                val s3 = Socket("127.0.0.1", proxy.port)
                thread(isDaemon = true) { pump(app.getInputStream(), s3.getOutputStream(), false, app, s3) }
                thread(isDaemon = true) { pump(s3.getInputStream(), app.getOutputStream(), true, app, s3) }
            }
        }
    }

    private fun pump(from: InputStream, to: OutputStream, toApp: Boolean, vararg sockets: Socket) {
        val buffer = ByteArray(8192)
        var carried = 0L
        runCatching {
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                if (toApp) {
                    Thread.sleep(2)
                    carried += n
                    bytesToApp += n
                    if (cutAfter in 1..carried) { cutAfter = 0; break }
                }
            }
        }
        sockets.forEach { it.close() }
    }

    fun stop() {
        relay.close()
        proxy.stop()
        blobStore.context.close()
    }

    companion object {
        const val ACCESS_KEY = "reader"
        const val SECRET_KEY = "reader-secret"
        const val BUCKET = "books"
    }
}
