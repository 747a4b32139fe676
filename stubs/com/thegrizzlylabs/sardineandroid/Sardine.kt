// Stand-in for sardine-android's Sardine interface (com.thegrizzlylabs.sardineandroid is not served):
// only the members the app calls. OkHttpSardine implements it on the served com.github.lookfirst:sardine.
package com.thegrizzlylabs.sardineandroid

import java.io.File
import java.io.InputStream

interface Sardine {
    fun setCredentials(username: String?, password: String?)

    /** PROPFIND depth 0: true when the resource is there. */
    fun exists(url: String): Boolean

    /** MKCOL. */
    fun createDirectory(url: String)

    /** PROPFIND depth 1: the resource itself and its children. */
    fun list(url: String): List<DavResource>

    /** GET; the caller closes the stream. */
    fun get(url: String): InputStream

    /** PUT of a local file. */
    fun put(url: String, file: File, contentType: String?)
}
