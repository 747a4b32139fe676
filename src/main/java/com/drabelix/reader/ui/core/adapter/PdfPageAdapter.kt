package com.drabelix.reader.ui.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.databinding.ItemPdfPageBinding
import com.bumptech.glide.Glide
import java.io.File

/**
 * Rows read from pageList itself, so its size and contents must match the last notify call.
 */
class PdfPageAdapter(val context: Context, val pageList: List<File>) :
    RecyclerView.Adapter<PdfPageAdapter.ItemPdfPageViewHolder>() {

    inner class ItemPdfPageViewHolder(val binding: ItemPdfPageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // 元素实例化
        val page = binding.page
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemPdfPageViewHolder {
        return ItemPdfPageViewHolder(
            ItemPdfPageBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return pageList.size
    }

    override fun onBindViewHolder(holder: ItemPdfPageViewHolder, position: Int) {
        // Glide ties the load to the context's lifecycle, decodes the page file down to the view's
        // size and handles recycled views reusing the page image.
        Glide.with(context).load(pageList[position]).into(holder.page)
    }
}
