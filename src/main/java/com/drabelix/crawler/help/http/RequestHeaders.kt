package com.drabelix.crawler.help.http

import okhttp3.Request

/** Adds each header that has a value; a null value leaves its header out. */
fun Request.Builder.addHeaders(headers: Map<String, String?>) {
    headers.forEach { (name, value) -> value?.let { addHeader(name, it) } }
}
