/*
 * Lists RSS channels in a RecyclerView, each row with an image, a title and a delete control. Taps
 * on the image and on the delete control go to two optional callbacks set through the setters;
 * while a callback is null, its taps do nothing. refresh diffs the current list against a new one,
 * sends only the changed positions to the RecyclerView, then keeps the new list.
 */
package com.drabelix.reader.ui.menu.rss

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemRssBinding
import com.bumptech.glide.Glide
import com.prof.rssparser.Channel

class RssAdapter(val context: Context) : RecyclerView.Adapter<RssAdapter.ItemRssBindingHolder>() {

    class ItemRssBindingHolder(binding: ItemRssBinding) : RecyclerView.ViewHolder(binding.root) {
        val channelImage = binding.channelImage
        val channelTitle = binding.channelTitle
        val channelOptionDelete = binding.channelOptionDelete
    }

    private var onClickChannelCallBack: ((Channel) -> Unit)? = null

    /**
     * Assigning this directly does not notify the RecyclerView; refresh does.
     */
    var channelList: List<Channel> = emptyList()

    private var _channelDeleteCallback: ((Channel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemRssBindingHolder {
        val binding = ItemRssBinding.inflate(LayoutInflater.from(context), parent, false)
        return ItemRssBindingHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemRssBindingHolder, position: Int) {
        val channel = channelList[position]
        // A channel without an image shows the RSS icon, and one whose image URL fails to load
        // falls back to the same icon.
        if (channel.image == null) {
            Glide.with(context)
                .load(R.drawable.ic_rss)
                .override(holder.channelImage.width, holder.channelImage.height)
                .into(holder.channelImage)
        } else {
            Glide.with(context)
                .load(channel.image!!.url)
                .override(holder.channelImage.width, holder.channelImage.height)
                .error(R.drawable.ic_rss)
                .into(holder.channelImage)
        }
        holder.channelTitle.text = channel.title
        // Only the image, not the whole row, triggers the channel callback.
        holder.channelImage.setOnClickListener {
            onClickChannelCallBack?.invoke(channel)
        }
        holder.channelOptionDelete.setOnClickListener {
            _channelDeleteCallback?.invoke(channel)
        }
    }

    override fun getItemCount(): Int {
        return channelList.size
    }

    fun refresh(channelList: List<Channel>) {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return this@RssAdapter.channelList.size
            }

            override fun getNewListSize(): Int {
                return channelList.size
            }

            // Items match only when they are the same instance, so a channel parsed again with
            // equal fields counts as one removal plus one insertion, not as a change.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@RssAdapter.channelList[oldItemPosition] === channelList[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return this@RssAdapter.channelList[oldItemPosition] == channelList[newItemPosition]
            }
        }).dispatchUpdatesTo(this)
        this.channelList = channelList
    }

    fun setOnClickChannelCallBack(onClickChannelCallBack: ((Channel) -> Unit)?) {
        this.onClickChannelCallBack = onClickChannelCallBack
    }

    fun getOnClickChannelCallBack(): ((Channel) -> Unit)? {
        return this.onClickChannelCallBack
    }


    fun getChannelDeleteCallback(): ((Channel) -> Unit)? {
        return _channelDeleteCallback
    }

    fun setChannelDeleteCallback(channelDeleteCallback: ((Channel) -> Unit)?) {
        this._channelDeleteCallback = channelDeleteCallback
    }
}
