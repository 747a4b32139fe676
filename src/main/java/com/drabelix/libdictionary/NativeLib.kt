package com.drabelix.libdictionary

/**
 * stringFromJNI fails if the native library did not load.
 */
class NativeLib {

    /**
     * A native method that is implemented by the 'libdictionary' native library,
     * which is packaged with this application.
     */
    external fun stringFromJNI(): String

    companion object {
        // Loads the 'libdictionary' library when the class is initialized.
        init {
            System.loadLibrary("libdictionary")
        }
    }
}
