// Stand-in for the AWS Android SDK's TransferUtility (aws-android-sdk-s3 is not served): runs
// uploads and downloads on a background thread through the served aws-java-sdk-s3 client. The
// transfers are recorded in the app's SharedPreferences, so after a restart getTransferById finds an
// interrupted one (PAUSED) and resume() restarts it; a download goes on from the bytes already in
// its file (ranged GET). Listeners are called on the transfer thread.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import android.content.SharedPreferences
import com.amazonaws.event.ProgressEventType
import com.amazonaws.event.ProgressListener
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.model.GetObjectRequest
import com.amazonaws.services.s3.model.PutObjectRequest
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

class TransferUtility private constructor(context: Context, private val s3: AmazonS3) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("aws_transfer_utility", Context.MODE_PRIVATE)

    class Builder {
        private var context: Context? = null
        private var s3Client: AmazonS3? = null

        fun context(context: Context?) = apply { this.context = context?.applicationContext ?: context }

        fun s3Client(s3Client: AmazonS3?) = apply { this.s3Client = s3Client }

        fun build(): TransferUtility = TransferUtility(
            requireNotNull(context) { "context is required" },
            requireNotNull(s3Client) { "s3Client is required" },
        )
    }

    fun upload(bucket: String, key: String, file: File): TransferObserver =
        start(newObserver(true, bucket, key, file))

    fun download(bucket: String, key: String, file: File): TransferObserver =
        start(newObserver(false, bucket, key, file))

    fun getTransferById(id: Int): TransferObserver? = observers[id] ?: load(id)

    /** Stops a running transfer; true when it was running. */
    fun pause(id: Int): Boolean {
        val observer = getTransferById(id) ?: return false
        val running = tasks.remove(id) ?: return false
        running.cancel(true)
        save(observer, TransferState.PAUSED)
        observer.changeState(TransferState.PAUSED)
        return true
    }

    fun resume(id: Int): TransferObserver? {
        val observer = getTransferById(id) ?: return null
        if (observer.state == TransferState.COMPLETED || tasks.containsKey(id)) return observer
        return start(observer)
    }

    private fun newObserver(upload: Boolean, bucket: String, key: String, file: File): TransferObserver {
        val id = prefs.getInt(NEXT_ID, 1)
        prefs.edit().putInt(NEXT_ID, id + 1).apply()
        val observer = TransferObserver(id, upload, bucket, key, file.absolutePath)
        observers[id] = observer
        return observer
    }

    private fun start(observer: TransferObserver): TransferObserver {
        save(observer, TransferState.IN_PROGRESS)
        observer.state = TransferState.IN_PROGRESS
        tasks[observer.id] = executor.submit {
            try {
                if (observer.upload) runUpload(observer) else runDownload(observer)
                save(observer, TransferState.COMPLETED)
                observer.changeState(TransferState.COMPLETED)
            } catch (e: InterruptedException) {
                // paused
            } catch (e: Exception) {
                if (!Thread.currentThread().isInterrupted) {
                    save(observer, TransferState.FAILED)
                    observer.error(e)
                    observer.changeState(TransferState.FAILED)
                }
            } finally {
                tasks.remove(observer.id)
            }
        }
        return observer
    }

    private fun runUpload(observer: TransferObserver) {
        val file = File(observer.absoluteFilePath)
        val total = file.length()
        var sent = 0L
        val request = PutObjectRequest(observer.bucket, observer.key, file)
        request.generalProgressListener = ProgressListener { event ->
            if (event.eventType == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                sent += event.bytesTransferred
                observer.progress(sent, total)
            }
        }
        s3.putObject(request)
        observer.progress(total, total)
    }

    private fun runDownload(observer: TransferObserver) {
        val file = File(observer.absoluteFilePath)
        file.parentFile?.mkdirs()
        val total = s3.getObjectMetadata(observer.bucket, observer.key).contentLength
        // Goes on from what an earlier, interrupted run left in the file.
        var done = if (file.exists() && file.length() <= total) file.length() else 0L
        if (done < total) {
            val request = GetObjectRequest(observer.bucket, observer.key)
            if (done > 0) request.setRange(done, total - 1)
            s3.getObject(request).objectContent.use { input ->
                FileOutputStream(file, done > 0).use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        if (Thread.currentThread().isInterrupted) throw InterruptedException()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        observer.progress(done, total)
                    }
                }
            }
        } else {
            if (!file.exists()) file.createNewFile()
        }
        observer.progress(total, total)
    }

    private fun save(observer: TransferObserver, state: TransferState) {
        val kind = if (observer.upload) "U" else "D"
        prefs.edit().putString(
            "t${observer.id}",
            listOf(kind, state.name, observer.bucket, observer.key, observer.absoluteFilePath).joinToString("\n")
        ).apply()
    }

    private fun load(id: Int): TransferObserver? {
        val parts = prefs.getString("t$id", null)?.split("\n") ?: return null
        if (parts.size != 5) return null
        val observer = TransferObserver(id, parts[0] == "U", parts[2], parts[3], parts[4])
        val state = TransferState.valueOf(parts[1])
        // A transfer that was running when the process ended stopped half-way.
        observer.state = if (state == TransferState.IN_PROGRESS) TransferState.PAUSED else state
        observers[id] = observer
        return observer
    }

    companion object {
        private const val NEXT_ID = "next_id"
        private val observers = ConcurrentHashMap<Int, TransferObserver>()
        private val tasks = ConcurrentHashMap<Int, Future<*>>()
        private val executor = Executors.newFixedThreadPool(3)

        @JvmStatic
        fun builder() = Builder()
    }
}
