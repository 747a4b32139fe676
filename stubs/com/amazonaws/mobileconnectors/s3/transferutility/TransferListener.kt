// Stand-in for the AWS Android SDK's TransferListener (aws-android-sdk-s3 is not served).
package com.amazonaws.mobileconnectors.s3.transferutility

interface TransferListener {
    fun onStateChanged(id: Int, state: TransferState?)

    fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long)

    fun onError(id: Int, ex: Exception?)
}
