/*
 * Lists the HTTP verbs GET, POST, PUT, DELETE and OPTIONS.
 */
package com.drabelix.reader.http.common

enum class HttpMethod {
    GET,
    POST,

    PUT,
    DELETE,
    OPTIONS,
}
