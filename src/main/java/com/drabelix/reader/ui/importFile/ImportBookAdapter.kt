/*
 * Shows candidate book files for import as a checkbox list, each row with its name, a colored
 * book-type badge and a tip when the file is already imported. The caller replaces the whole list
 * through updateBookList and gets checkbox changes with the row position through the check
 * callback. The adapter never writes ImportBook.checked itself, so the callback's owner must keep
 * the list in sync.
 */
package com.drabelix.reader.ui.importFile

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drabelix.reader.R
import com.drabelix.reader.databinding.ItemImportBinding
import com.drabelix.reader.ui.common.CommonHelper

import java.util.ArrayList

class ImportBookAdapter(
    private val context: Context,
    private var check: (position: Int, isChecked: Boolean) -> Unit,
) : RecyclerView.Adapter<ImportBookAdapter.ImportBookBindingHolder>() {

    private var bookList: List<ImportBook> = ArrayList<ImportBook>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImportBookBindingHolder {
        val itemLayoutBinding =
            ItemImportBinding.inflate(LayoutInflater.from(context), parent, false)
        return ImportBookBindingHolder(itemLayoutBinding)
    }

    override fun onBindViewHolder(holder: ImportBookBindingHolder, position: Int) {
        val bookFile = bookList[position]
        holder.checkBox.text = bookFile.bookFile.name
        holder.checkBox.isChecked = bookFile.checked
        holder.tip.visibility = if (bookFile.isImported) View.VISIBLE else View.GONE
        holder.type.text = CommonHelper.getTypeByBookType(bookFile.bookFile.bookType)
        // The badge background is built on each bind: its fill color follows the book type and its
        // corners use the dp_10 dimension.
        val gradientDrawable = GradientDrawable().apply {
            setColor(CommonHelper.getColorByBookType(bookFile.bookFile.bookType))
            cornerRadius = context.resources.getDimension(R.dimen.dp_10)
        }
        holder.type.background = gradientDrawable
        // Attached after isChecked is restored, so restoring the state does not go through the
        // listener set here.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            check.invoke(position, isChecked)
        }
    }

    override fun getItemCount() = bookList.size

    fun updateBookList(bookList: List<ImportBook>) {
        this.bookList = bookList
        notifyDataSetChanged()
    }

    /**
     * Returning the position makes every row its own view type, so a holder is recycled only for
     * the same position.
     */
    override fun getItemViewType(position: Int) = position

    class ImportBookBindingHolder(itemImportBinding: ItemImportBinding) :
        RecyclerView.ViewHolder(itemImportBinding.root) {
        val checkBox: CheckBox = itemImportBinding.checkbox
        val tip: TextView = itemImportBinding.tip
        val type: TextView = itemImportBinding.type
    }
}
