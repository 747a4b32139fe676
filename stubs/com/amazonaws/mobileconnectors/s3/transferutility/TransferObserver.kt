// Stand-in for the AWS Android SDK's TransferObserver (aws-android-sdk-s3 is not served): the
// state of one transfer run by the TransferUtility stand-in. A listener set after the transfer
// has settled is told its final state at once.
package com.amazonaws.mobileconnectors.s3.transferutility

class TransferObserver internal constructor(
    val id: Int,
    internal val upload: Boolean,
    val bucket: String,
    val key: String,
    val absoluteFilePath: String,
) {
    @Volatile
    var state: TransferState = TransferState.WAITING
        internal set

    @Volatile
    var bytesTransferred: Long = 0
        internal set

    @Volatile
    var bytesTotal: Long = 0
        internal set

    private var listener: TransferListener? = null

    @Synchronized
    fun setTransferListener(listener: TransferListener?) {
        this.listener = listener
        if (state == TransferState.COMPLETED || state == TransferState.FAILED) {
            listener?.onStateChanged(id, state)
        }
    }

    @Synchronized
    internal fun changeState(newState: TransferState) {
        state = newState
        listener?.onStateChanged(id, newState)
    }

    @Synchronized
    internal fun progress(current: Long, total: Long) {
        bytesTransferred = current
        bytesTotal = total
        listener?.onProgressChanged(id, current, total)
    }

    @Synchronized
    internal fun error(e: Exception) {
        listener?.onError(id, e)
    }
}
