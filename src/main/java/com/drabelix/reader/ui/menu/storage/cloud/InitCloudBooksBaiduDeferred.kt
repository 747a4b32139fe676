/*
 * Suspends to fetch the cloud book listing through baiduCloudBookUtils and returns whatever
 * getCloudBook gives back.
 */
package com.drabelix.reader.ui.menu.storage.cloud

suspend fun StorageCloudViewModel.initCloudBooksBaiduDeferred(
) = baiduCloudBookUtils.getCloudBook()
