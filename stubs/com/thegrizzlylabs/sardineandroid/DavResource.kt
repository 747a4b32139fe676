// Stand-in for sardine-android's DavResource (not served): wraps one resource of a served
// com.github.lookfirst:sardine PROPFIND answer; only the members the app reads.
package com.thegrizzlylabs.sardineandroid

class DavResource(private val resource: com.github.sardine.DavResource) {
    /** Last segment of the resource's path. */
    val name: String get() = resource.name
}
