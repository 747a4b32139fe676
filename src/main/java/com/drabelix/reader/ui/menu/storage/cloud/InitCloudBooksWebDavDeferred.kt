/*
 * Suspends to fetch the cloud book listing through webDavCloudBookUtils and returns whatever
 * getCloudBook gives back.
 */
package com.drabelix.reader.ui.menu.storage.cloud

suspend fun StorageCloudViewModel.initCloudBooksWebDavDeferred(
) = webDavCloudBookUtils.getCloudBook()
