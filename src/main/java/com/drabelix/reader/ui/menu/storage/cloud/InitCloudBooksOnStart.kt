/*
 * Calls the onStart callback exactly once and returns, doing no other work.
 */
package com.drabelix.reader.ui.menu.storage.cloud

suspend fun initCloudBooksOnStart(
    onStart: () -> Unit
) {
    onStart()
}
