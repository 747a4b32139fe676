/*
 * Shows SearchBook results in a RecyclerView, loading each cover with Glide and filling title,
 * author, intro and latest chapter into the row binding. The list is private and changes only
 * through refreshCrawlBooks, which expects the full current result list each time. Row taps go
 * through AntiShakeClickListener to the optional crawlBookClickCallback.
 */
package com.drabelix.reader.ui.menu.storage.crawler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drabelix.crawler.data.entities.SearchBook
import com.drabelix.reader.component.view.impl.AntiShakeClickListener
import com.drabelix.reader.databinding.ItemCrawlBookBinding
import com.bumptech.glide.Glide

import timber.log.Timber

class CrawlBookAdapter (val context: Context): RecyclerView.Adapter<CrawlBookAdapter.CrawlBookViewHolder>() {
    var crawlBookClickCallback:((book: SearchBook)->Unit)? =null

    /**
     * Mirrors the last list given to refreshCrawlBooks, so its indices match adapter positions.
     */
    private val searchBooks = mutableListOf<SearchBook>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CrawlBookViewHolder {
        return CrawlBookViewHolder(ItemCrawlBookBinding.inflate(LayoutInflater.from(context),parent,false))
    }

    override fun onBindViewHolder(holder: CrawlBookViewHolder, position: Int) {
        val book=searchBooks[position]
        Timber.d("封面地址:${book.coverUrl}")
        Glide.with(context)
            .load(book.coverUrl)
            .into(holder.cover)
        holder.title.text=book.name
        holder.author.text=book.author
        holder.descs.text=book.intro
        holder.lastChapter.text=book.latestChapterTitle

        // The listener captures this row's book, and each bind replaces it, so a recycled holder
        // reports its current item.
        holder.itemView.setOnClickListener(AntiShakeClickListener {
            crawlBookClickCallback?.invoke(book)
        })
    }

    override fun getItemCount(): Int {
        return searchBooks.size
    }

    // A longer list only appends its new tail; a shorter one replaces everything.
    fun refreshCrawlBooks(newBooks:List<SearchBook>){
        // For example, with 10 held and 15 passed in, items 10 to 14 are appended and rows 10 to
        // 14 are inserted; an equal size changes nothing even if the contents differ.
        val size=searchBooks.size
        if(newBooks.size>size){
            val list=newBooks.subList(size,newBooks.size)
            searchBooks.addAll(list)
            notifyItemRangeInserted(size,list.size)
        }else if(newBooks.size<size){
            searchBooks.clear()
            searchBooks.addAll(newBooks)
            notifyDataSetChanged()
        }
    }

    inner class CrawlBookViewHolder(val binding:ItemCrawlBookBinding):RecyclerView.ViewHolder(binding.root) {
        val title=binding.title
        val cover=binding.cover
        val author=binding.author
        val descs=binding.descs
        val lastChapter=binding.lastChapter
    }
}
