/*
 * Receives a view or share intent and takes the file Uri from the intent data or from
 * EXTRA_STREAM. It then starts MainActivity with ACTION_IMPORT and that Uri as data. Any other
 * action, or a null Uri, ends the activity without starting anything.
 */
package com.drabelix.reader.ui.importFile

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.ui.home.MainActivity

class ImportFileActivity : BaseActivity() {
    companion object {
        /**
         * Custom action that tells MainActivity the intent data is a Uri to import.
         */
        const val ACTION_IMPORT = "com.drabelix.reader.action.IMPORT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = when (intent.action) {
            Intent.ACTION_VIEW -> {
                intent.data
            }

            Intent.ACTION_SEND -> {
                // For a share, the file comes as a Parcelable stream extra rather than as intent
                // data, and a missing extra gives null.
                intent.getParcelableExtra(Intent.EXTRA_STREAM)
            }

            else -> {
                null
            }
        }
        // Forwards the file to MainActivity for import; this trampoline closes either way.
        if (uri != null) {
            val intent = Intent(this, MainActivity::class.java)
            intent.action = ACTION_IMPORT
            intent.data = uri
            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }
}
