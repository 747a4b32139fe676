/*
 * Lets the user pick an EPUB or TXT document and upload it, along with the cover image for EPUBs.
 * Tapping the upload button opens the system document picker, and the chosen Uri goes to
 * shareFile. On the IO dispatcher, shareFile copies the file into private storage, gets its type
 * from the extension, hashes it, writes any EPUB cover into the cache and passes all of this to
 * FileUpload. Upload events are posted to the main thread, where they update the progress view and
 * show toasts.
 */
package com.drabelix.reader.ui.menu.share

import com.alibaba.android.arouter.facade.annotation.Route
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.databinding.FragmentShareBinding
import com.drabelix.reader.http.entity.BookFileInfo
import com.drabelix.reader.http.request.BookFileUploadRequest
import com.drabelix.reader.http.upload.FileUpload
import com.drabelix.reader.http.upload.UploadError
import com.drabelix.reader.http.upload.UploadFail
import com.drabelix.reader.http.upload.UploadProgress
import com.drabelix.reader.http.upload.UploadStart
import com.drabelix.reader.http.upload.UploadSuccess
import com.drabelix.reader.parser.epub.MyEpubReader
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import com.drabelix.reader.util.MimeUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registered under "/menu/share" so the router can create this fragment from that path.
 */
@Route(path = "/menu/share")
class ShareFragment : Fragment() {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentShareBinding

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as the Activity Result API requires. A cancelled pick delivers null, and then nothing
     * happens.
     */
    private val getDocument =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) {
            uri->uri?.let {  shareFile(uri) }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentShareBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.uploadBook.setOnClickListener {
            // Limits the picker to EPUB and TXT; shareFile still checks the extension itself.
            getDocument.launch(
                arrayOf(
                    MimeUtils.MimeType.EPUB.mime,
                    MimeUtils.MimeType.TXT.mime
                )
            )
        }
    }


    private fun shareFile(uri: Uri) {
        // If the fragment is detached, no work is started.
        val context = this.context?: return
        // Copying, hashing and cover extraction are blocking I/O, so they run off the main thread.
        // lifecycleScope cancels the coroutine when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO){
            // If the copy returns null, the coroutine ends without any message.
            val file = FileUtils().copyFileToPrivateDirectory(context,uri)?: return@launch
            if (file.exists()) {
                // Uppercased to compare with enum names, so "a.Epub" gives "EPUB". A path with no
                // '.' yields the whole path, which matches no type and ends the upload.
                val fileFormat = file.path.substringAfterLast('.').uppercase()
                val type = if (fileFormat == MimeUtils.MimeType.EPUB.name) {
                    MimeUtils.MimeType.EPUB
                } else if (fileFormat == MimeUtils.MimeType.TXT.name) {
                    MimeUtils.MimeType.TXT
                } else{
                    return@launch
                }
                // This MD5 is the key that links the info entry, the file map and the cover map in
                // the request.
                val fileMd5 = Md5Utils.getMd5String(file)
                // Takes the text after the last '/' up to the last '.', so "/x/my.book.epub"
                // gives "my.book".
                val fileName = file.path.substringAfterLast('/').substringBeforeLast('.')
                val data:List<BookFileInfo> = listOf(BookFileInfo(fileMd5,fileName,type))
                val files:HashMap<String,File> = hashMapOf(fileMd5 to file)
                val coverFile = HashMap<String,File>()
                if (type == MimeUtils.MimeType.EPUB){
                    val epub = MyEpubReader.getBookLazyWithImg(file)
                    val coverImg = epub?.coverImage
                    if (coverImg != null){
                        // The cover is named after the book's MD5 in the cache directory, so
                        // uploads of different EPUBs keep separate covers.
                        val cover = File(FileConfig.cacheDir,"cover_$fileMd5")
                        if (!cover.exists()){
                            cover.createNewFile()
                        }
                        coverImg.inputStream?.use { input ->
                            val cover1 = File(FileConfig.cacheDir,"cover_$fileMd5")
                            cover1.outputStream().use { output->
                                input.copyTo(output)
                            }
                        }
                        // The cover is keyed by the same MD5 as its book; TXT files leave this map
                        // empty.
                        coverFile[fileMd5] = cover
                    }
                }
                val request = BookFileUploadRequest(data,files,coverFile)
                val upload = FileUpload()
                upload.bookFileUpload(request){
                   // Callbacks are posted to the main thread because they change views.
                   ThreadUtils.postMainThread {

                       when(it){
                           is UploadStart -> {
                               binding.uploadProgress.visibility = View.VISIBLE
                               showToast("开始上传")
                           }
                           is UploadProgress -> {
                               // The bar only moves forward, so a late 40 arriving after 60 is
                               // ignored.
                               if (binding.uploadProgress.getProgressPercentage() < it.progress){
                                   binding.uploadProgress.setProgressPercentage(it.progress,false)
                               }
                           }
                           is UploadSuccess -> {
                               // Success, failure and error all hide the bar, and each shows its
                               // own toast.
                               binding.uploadProgress.visibility = View.GONE
                               showToast("上传成功")
                           }

                           is UploadFail -> {
                               binding.uploadProgress.visibility = View.GONE
                               showToast("上传失败")
                           }
                           is UploadError -> {
                               binding.uploadProgress.visibility = View.GONE
                               showToast("服务器连接失败")
                           }
                       }
                   }
                }
            }
        }
    }

    private fun showToast(msg:String){
        // Upload events can arrive after the fragment is detached, so with no context the toast is
        // skipped.
        val context = context ?: return
        Toast.makeText(context,msg, Toast.LENGTH_SHORT).show()
    }
}
