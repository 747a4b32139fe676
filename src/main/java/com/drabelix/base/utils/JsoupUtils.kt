/*
 * Runs a Jsoup GET or POST and hands either the parsed Document or the failure to a callback. The
 * request runs on the calling thread, and the callback fires once before the function returns.
 */
package com.drabelix.base.utils

import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object JsoupUtils {

    fun jsoupGet(
        url: String,
        params: Map<String, String>? = null,
        cookies: Map<String, String>? = null,
        optionResult: (OptionResult<Document>) -> Unit
    ) {
        val jsoup = Jsoup.connect(url)
        cookies?.let { jsoup.cookies(it) }
        // Null maps add nothing; Jsoup sends data as the query string for GET and as the form body
        // for POST.
        params?.let { jsoup.data(it) }
        val document = try {
            jsoup.get()
        } catch (e: Exception) {
            optionResult(OptionError(message = e.message))
            return
        }
        optionResult(OptionSuccess(document))
    }

    fun jsoupPost(
        url: String,
        params: Map<String, String>? = null,
        cookies: Map<String, String>? = null,
        optionResult: (OptionResult<Document>) -> Unit
    ) {
        val jsoup = Jsoup.connect(url)
        cookies?.let { jsoup.cookies(it) }
        params?.let { jsoup.data(it) }
        val document = try {
            jsoup.post()
        } catch (e: Exception) {
            optionResult(OptionError(message = e.message))
            return
        }
        optionResult(OptionSuccess(document))
    }
}
