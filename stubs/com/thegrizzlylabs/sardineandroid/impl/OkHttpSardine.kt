// Stand-in for sardine-android's OkHttpSardine (not served): hands each call on to the served
// com.github.lookfirst:sardine client (Apache HttpClient 4.5), with Basic credentials. Android's
// framework (and Robolectric's android-all) carries old org.apache.http.conn.ssl classes that
// break HttpClient's own SSL socket factory, so https goes through a small factory on the
// platform's SSLSocketFactory instead (host name checked by the JDK's HTTPS endpoint check).
package com.thegrizzlylabs.sardineandroid.impl

import com.github.sardine.impl.SardineImpl
import com.thegrizzlylabs.sardineandroid.DavResource
import com.thegrizzlylabs.sardineandroid.Sardine
import org.apache.http.HttpHost
import org.apache.http.conn.socket.ConnectionSocketFactory
import org.apache.http.conn.socket.LayeredConnectionSocketFactory
import org.apache.http.protocol.HttpContext
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

class OkHttpSardine : Sardine {
    private var client: com.github.sardine.Sardine = PlatformSardine(null, null)

    override fun setCredentials(username: String?, password: String?) {
        client = PlatformSardine(username, password)
    }

    override fun exists(url: String): Boolean = client.exists(url)

    override fun createDirectory(url: String) = client.createDirectory(url)

    override fun list(url: String): List<DavResource> = client.list(url).map { DavResource(it) }

    override fun get(url: String): InputStream = client.get(url)

    override fun put(url: String, file: File, contentType: String?) = client.put(url, file, contentType)

    private class PlatformSardine(username: String?, password: String?) : SardineImpl(username, password) {
        override fun createDefaultSecureSocketFactory(): ConnectionSocketFactory = PlatformSslSocketFactory
    }
}

/** Also the S3 client's (com.drabelix.reader.sync.s3ClientConfiguration), for the same reason. */
internal object PlatformSslSocketFactory : LayeredConnectionSocketFactory {
    override fun createSocket(context: HttpContext?): Socket = Socket()

    override fun connectSocket(
        connectTimeout: Int,
        socket: Socket?,
        host: HttpHost,
        remoteAddress: InetSocketAddress,
        localAddress: InetSocketAddress?,
        context: HttpContext?,
    ): Socket {
        val plain = socket ?: createSocket(context)
        if (localAddress != null) plain.bind(localAddress)
        plain.connect(remoteAddress, connectTimeout)
        return plain as? SSLSocket ?: createLayeredSocket(plain, host.hostName, remoteAddress.port, context)
    }

    override fun createLayeredSocket(socket: Socket, target: String, port: Int, context: HttpContext?): Socket {
        val ssl = SSLContext.getDefault().socketFactory.createSocket(socket, target, port, true) as SSLSocket
        ssl.sslParameters = ssl.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
        ssl.startHandshake()
        return ssl
    }
}
