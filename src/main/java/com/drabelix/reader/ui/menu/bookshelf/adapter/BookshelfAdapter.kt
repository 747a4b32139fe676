/*
 * Binds books to shelf cells that show a cover, a title and a coloured file-type badge. Cover taps
 * go to read, and title taps go to tool along with the tapped view. The private bookList changes
 * only through updateList, which diffs it against the new list and dispatches the changes.
 * updateBookByMD5 rebinds one book in place. Glide loads covers with a signature taken from the
 * cover file's modification time, so a rewritten file gets a new cache key.
 */
package com.drabelix.reader.ui.menu.bookshelf.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.databinding.ItemBookshelfBinding
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.common.CommonHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import timber.log.Timber

class BookshelfAdapter(
    private val context: Context,
    private var read: (Book) -> Unit,
    private var tool: (View, Book) -> Unit
) : RecyclerView.Adapter<BookshelfAdapter.ItemBookshelfBindingHolder>() {

    // 书架数据源
    private var bookList: MutableList<Book> = mutableListOf()


    class ItemBookshelfBindingHolder(binding: ItemBookshelfBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val cover = binding.cover
        val title = binding.title
        val type = binding.type
    }

    /**
     * Pixel size of dp_10, read once at construction. The badge corner below reads the same
     * dimension again as a float.
     */
    val dp_10 = context.resources.getDimensionPixelSize(R.dimen.dp_10)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookshelfAdapter.ItemBookshelfBindingHolder {
        return BookshelfAdapter.ItemBookshelfBindingHolder(ItemBookshelfBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: BookshelfAdapter.ItemBookshelfBindingHolder, position: Int) {
        val book = bookList[position]

        // 获取封面链接
        val link = if (book.cover?.startsWith("http", true) == true) {
            book.cover ?: ""
        } else FileConfig.filesDir + book.cover  // 本地封面
        Timber.d("封面地址:$link")

        // 加载封面
        Glide.with(context)
            .load(link)
            .error(R.drawable.book_error)
            .signature(ObjectKey(File(link).lastModified())) //强制刷新
            .into(holder.cover)

        // 隐藏显示文件格式
        holder.type.isVisible = Preferences.isShowFileFormat
        // 文件类型
        holder.type.text = CommonHelper.getTypeByBookType(book.bookType)
        // 文件类型背景颜色
        val drawable = GradientDrawable()
        drawable.setColor(CommonHelper.getColorByBookType(book.bookType))
        drawable.cornerRadius = context.resources.getDimension(R.dimen.dp_10)
        holder.type.background = drawable
        // 图书标题
        holder.title.text = book.title

        // 阅读按钮点击事件
        holder.cover.setOnClickListener {
            // The position is read when the tap happens, not when the row is bound. getOrNull
            // drops the tap if the holder is no longer bound, since NO_POSITION is -1.
            bookList.getOrNull(holder.bindingAdapterPosition)?.let(read)
        }
        // 工具按钮点击事件
        holder.title.setOnClickListener {
            // Here it is the clicked title view, passed to tool together with the book.
            bookList.getOrNull(holder.bindingAdapterPosition)?.let { book -> tool(it, book) }
        }
    }

    override fun getItemCount(): Int {
        return bookList.size
    }

    /**
     * DiffUtil更新整个书架的数据
     */
    fun updateList(list: MutableList<Book>) {
        val oldList = bookList
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return list.size
            }

            // Items match only when Book's equals says so. Contents also compare MD5, title and
            // the cover file's modification time, so a rewritten cover triggers a rebind.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == list[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldBook = oldList[oldItemPosition]
                val newBook = list[newItemPosition]
                return oldBook.MD5 == newBook.MD5 &&
                        File(FileConfig.filesDir + oldBook.cover).lastModified() == File(FileConfig.filesDir + newBook.cover).lastModified() &&
                        oldBook.title == newBook.title
            }
        })

        // Changes are dispatched before bookList is switched to the new list. The caller's list is
        // kept by reference, so later edits to it change the shelf's data.
        diffResult.dispatchUpdatesTo(this)
        bookList = list
    }

    /**
     * 更新根据md5更新单个书籍的数据
     * @param md5 书籍的md5
     */
    fun updateBookByMD5(md5: String?) {
        // Only the first book with a matching MD5 is refreshed. A null md5 matches a book whose
        // MD5 is null, and when nothing matches the shelf is left as it is.
        bookList.forEachIndexed { index, book ->
            if (book.MD5 == md5) {
                notifyItemChanged(index)
                return
            }
        }
    }
}
