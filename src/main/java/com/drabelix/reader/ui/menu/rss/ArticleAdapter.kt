/*
 * Shows a list of RSS articles in a RecyclerView, one row each with an optional image, title,
 * author and publication date. Row taps hand the bound article to the callback passed at
 * construction, and refresh swaps in a new list and redraws every row.
 */
package com.drabelix.reader.ui.menu.rss

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemArticleBinding
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.prof.rssparser.Article

class ArticleAdapter(
    val context: Context, private var articleList: List<Article>,
    private val onClickArticleCallBack: (Article) -> Unit
) :
    RecyclerView.Adapter<ArticleAdapter.ItemArticleBindingViewHolder>() {

    inner class ItemArticleBindingViewHolder(binding: ItemArticleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val articleImage: ShapeableImageView = binding.articleImage
        val articleTitle: TextView = binding.articleTitle
        val articleAuthor: TextView = binding.articleAuthor
        val articlePubDate: TextView = binding.articlePubDate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemArticleBindingViewHolder {
        val binding = ItemArticleBinding.inflate(LayoutInflater.from(context), parent, false)
        return ItemArticleBindingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemArticleBindingViewHolder, position: Int) {
        val article = articleList[position]

        // Rows are recycled, so both branches set visibility: without the VISIBLE reset, a row
        // last used for an imageless article would keep its image hidden. A failed load shows the
        // RSS icon instead.
        if (article.image == null){
            holder.articleImage.visibility = View.GONE
        }else{
            holder.articleImage.visibility = View.VISIBLE
            Glide.with(context)
                .load(article.image)
                .error(R.drawable.ic_rss)
                .into(holder.articleImage)
        }

        holder.articleTitle.text = article.title
        holder.articleAuthor.text = article.author
        holder.articlePubDate.text = article.pubDate
        // The listener is set again on every bind so it captures this position's article, not one
        // left over from a recycled row.
        holder.itemView.setOnClickListener {
            onClickArticleCallBack(article)
        }
    }

    override fun getItemCount(): Int {
        return articleList.size
    }

    /**
     * Replaces the list reference and rebinds all rows at once, with no per-item change
     * animations.
     */
    fun refresh(articleList: List<Article>) {
        this.articleList = articleList
        notifyDataSetChanged()
    }
}
