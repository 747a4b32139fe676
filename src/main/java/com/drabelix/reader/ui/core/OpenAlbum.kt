/*
 * Launches the system image picker through one of the two result launchers held by
 * EpubReadActivity, chosen by a flag fixed at construction.
 */
package com.drabelix.reader.ui.core

import android.content.Intent
import android.provider.MediaStore

internal class OpenAlbum(private val isToBg : Boolean,private val activity: EpubReadActivity):Function0<Unit> {
    override fun invoke() {
        // True sends the picked image's result to selectImageToBg, false to selectImageToHtml.
        if (isToBg){
            activity.selectImageToBg.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        }else{
            activity.selectImageToHtml.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
        }
    }
}
