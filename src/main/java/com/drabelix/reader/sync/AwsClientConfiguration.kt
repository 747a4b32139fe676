package com.drabelix.reader.sync

import com.amazonaws.ClientConfiguration
import org.apache.http.HttpHost
import org.apache.http.conn.socket.LayeredConnectionSocketFactory
import org.apache.http.protocol.HttpContext
import java.net.InetSocketAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/**
 * Settings of the S3 client. Android's framework carries old org.apache.http.conn.ssl classes
 * that break the HTTP client's own TLS socket factory, so https goes through the platform's
 * SSLSocketFactory, the host name checked by the JDK's HTTPS endpoint check.
 */
internal fun s3ClientConfiguration(): ClientConfiguration =
    ClientConfiguration().apply { apacheHttpClientConfig.sslSocketFactory = PlatformSslSocketFactory }

private object PlatformSslSocketFactory : LayeredConnectionSocketFactory {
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
