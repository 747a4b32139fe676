/*
 * URL schemes, each carrying the lowercase name written before "://".
 */
package com.drabelix.reader.http.common

enum class Scheme(val schemeName: String) {
    HTTP("http"),
    HTTPS("https")
}
