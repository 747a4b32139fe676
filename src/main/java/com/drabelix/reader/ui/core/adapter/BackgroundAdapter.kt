/*
 * Shows a list of Paper backgrounds as cards and decides, on each bind, whether a local copy can
 * be used. A card uses the local file only when that file exists and its MD5 equals paper.md5.
 * Otherwise it loads the cover from downloadUrl and sets the mask from downloadState. Taps on the
 * mask and on the cover go to two separate callbacks. refreshPaper swaps in a new list and
 * animates the changes through DiffUtil. notifyByPaper rebinds the single card that matches a
 * paper's md5.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.databinding.ItemBackgroundBinding
import com.drabelix.reader.db.model.Paper
import com.drabelix.reader.http.download.DownloadProgress
import com.drabelix.reader.http.download.DownloadSuccess
import com.drabelix.reader.util.Md5Utils
import com.bumptech.glide.Glide
import java.io.File

class BackgroundAdapter(val context: Context, var paperList: List<Paper>) : RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {
    var paperClickCallback : ((Paper) -> Unit)? = null
    var paperDownloadCallback : ((Paper) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder {
        val view = ItemBackgroundBinding.inflate(LayoutInflater.from(context), parent, false)
        return BackgroundViewHolder(view)
    }

    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
        val paper = paperList[position]
        holder.paperTitle.text = paper.title

        val url = paper.downloadUrl
        val separator = File.separator
        // Takes the text after the last path separator as the local file name, so a URL ending in
        // "/papers/sea.jpg" maps to "sea.jpg" inside FileConfig.backgroundDir.
        val fileName = url.substringAfterLast(separator)
        val file = File(FileConfig.backgroundDir, fileName)
        // Both checks must pass. A file that is missing, partly written or corrupted fails the MD5
        // comparison and goes to the download branch.
        if (file.exists() && paper.md5 == Md5Utils.getMd5String(file)) {
            Glide.with(context).load(file).into(holder.paperCover)
            holder.mask.visibility = View.GONE
        } else {
            // The mask stays visible while downloading or before a download. The button and the
            // progress indicator swap places depending on whether a download is running.
            when (paper.downloadState) {
                is DownloadProgress -> {
                    holder.mask.visibility = View.VISIBLE
                    holder.downloadBtn.visibility = View.GONE
                    holder.downloadProgress.visibility = View.VISIBLE
                }
                is DownloadSuccess -> {
                    holder.mask.visibility = View.GONE
                }
                else -> {
                    holder.mask.visibility = View.VISIBLE
                    holder.downloadBtn.visibility = View.VISIBLE
                    holder.downloadProgress.visibility = View.GONE
                }
            }

            // The cover still shows a preview from the remote URL while the file is not cached or
            // does not verify.
            Glide.with(context).load(paper.downloadUrl).into(holder.paperCover)
        }

        // Listeners are set again on every bind so that a recycled holder reports the paper it now
        // shows, not an earlier one.
        holder.mask.setOnClickListener { paperDownloadCallback?.invoke(paper) }
        holder.paperCover.setOnClickListener { paperClickCallback?.invoke(paper) }
    }

    override fun getItemCount(): Int {
        return paperList.size
    }

    fun notifyByPaper(paper: Paper) {
        // Matches by md5 rather than by instance, so a Paper copy from a download event still
        // finds its card. Only the first match is refreshed.
        val index = paperList.indexOfFirst { it.md5 == paper.md5 }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    fun refreshPaper(papers: List<Paper>) {
        val oldData = paperList
        val newData = papers
        val result = DiffUtil.calculateDiff(object: DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Identity decides whether two entries are the same item, and equals decides
                // whether the contents are the same. A fresh Paper instance therefore counts as a
                // removal plus an insertion, even when its data is equal.
                return oldData[oldItemPosition] === newData[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition] == newData[newItemPosition]
            }

        })
        // The list is replaced before the updates are dispatched, so the rebinds they trigger read
        // the new data.
        this.paperList = papers
        result.dispatchUpdatesTo(this)
    }

    inner class BackgroundViewHolder(val binding: ItemBackgroundBinding) : RecyclerView.ViewHolder(binding.root) {
        val paperCover = binding.backgroundCover
        val paperTitle = binding.backgroundTitle
        val mask = binding.backgroundCoverMask
        val downloadBtn = binding.downloadBtn
        val downloadProgress = binding.downloadProgress
    }
}
