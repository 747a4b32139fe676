/*
 * Shows titled groups of papers, each holding a nested list driven by a BackgroundAdapter. The
 * nested adapters forward their click and download callbacks up to this adapter's callbacks.
 * notifyByPaper sends the changed paper as a payload to every group that contains it. The payload
 * bind then passes the paper down, so only that card is rebound instead of the whole group.
 */
package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.databinding.ItemBackgroundGroupBinding
import com.drabelix.reader.db.model.Paper

class BackgroundGroupAdapter(val context: Context, var paperGroups: List<Pair<String, List<Paper>>>) : RecyclerView.Adapter<BackgroundGroupAdapter.BackgroundGroupViewHolder>() {
    var paperClickCallback : ((Paper) -> Unit)? = null
    var paperDownloadCallback : ((Paper) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundGroupViewHolder {
        val view = ItemBackgroundGroupBinding.inflate(LayoutInflater.from(context), parent, false)
        return BackgroundGroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: BackgroundGroupViewHolder, position: Int) {
        val group = paperGroups[position]
        holder.groupTitle.text = group.first
        // A recycled row keeps its nested adapter. The new group's papers are diffed into it
        // rather than building a new adapter.
        val adapter = holder.paperList.adapter
        if (adapter is BackgroundAdapter) {
            adapter.refreshPaper(group.second)
        } else {
            holder.paperList.adapter = BackgroundAdapter(
                context,
                group.second
            ).also {
                // These forwarders read this adapter's callbacks when a tap happens, so callbacks
                // assigned after the row was created still take effect.
                it.paperClickCallback = { paper -> paperClickCallback?.invoke(paper) }
                it.paperDownloadCallback = { paper -> paperDownloadCallback?.invoke(paper) }
            }
        }
    }

    override fun onBindViewHolder(
        holder: BackgroundGroupViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, for example after notifyItemChanged without a
        // payload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // The payload is the changed paper; only its item in the nested list is refreshed
            val payload = payloads[0]
            val adapter = holder.paperList.adapter
            if (adapter is BackgroundAdapter) {
                adapter.notifyByPaper(payload as Paper)
            }
        }
    }

    override fun getItemCount(): Int {
        return paperGroups.size
    }

    /**
     * Every group that holds a paper with the same md5 is notified, so a paper listed in two
     * groups updates in both.
     */
    fun notifyByPaper(paper: Paper) {
        paperGroups.forEachIndexed { index, group ->
            group.second.firstOrNull { it.md5 == paper.md5 }.takeIf { it != null }?.let {
                notifyItemChanged(index, paper)
            }
        }
    }

    inner class BackgroundGroupViewHolder(val binding: ItemBackgroundGroupBinding) : RecyclerView.ViewHolder(binding.root) {
        val groupTitle = binding.backgroundGroupTitle
        val paperList = binding.backgroundList
    }
}
