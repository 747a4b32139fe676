package com.drabelix.reader.sync

import com.amazonaws.ClientConfiguration
import com.thegrizzlylabs.sardineandroid.impl.PlatformSslSocketFactory

/**
 * Settings of the S3 client. Android's framework carries old org.apache.http.conn.ssl classes
 * that break the HTTP client's own TLS socket factory, so https goes through the platform's
 * SSLSocketFactory, as the WebDAV stand-in's does.
 */
internal fun s3ClientConfiguration(): ClientConfiguration =
    ClientConfiguration().apply { apacheHttpClientConfig.sslSocketFactory = PlatformSslSocketFactory }
