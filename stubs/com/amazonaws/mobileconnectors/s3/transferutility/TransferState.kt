// Stand-in for the AWS Android SDK's TransferState (aws-android-sdk-s3 is not served).
package com.amazonaws.mobileconnectors.s3.transferutility

enum class TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    COMPLETED,
    FAILED,
}
