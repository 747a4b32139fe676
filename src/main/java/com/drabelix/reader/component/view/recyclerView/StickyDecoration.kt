/*
 * An ItemDecoration that groups RecyclerView items under text headers and paints an A–Z index down
 * the right side. Subclasses give the group name for an adapter position through
 * getStickyHeaderName. getItemOffsets reserves textHeight above each item that starts a group: any
 * item in the first spanCount positions, or one whose key differs from the item spanCount
 * positions earlier. onDrawOver paints headers into that space, pins the first visible row's
 * header at the top and lets the next group's header push it up. Comparing with position minus
 * spanCount assumes each row holds exactly spanCount items.
 */
package com.drabelix.reader.component.view.recyclerView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.PinyinUtils

/**
 * 分组排序插入标题分隔
 */
abstract class StickyDecoration(
    val list: List<String>,
    val spanCount: Int,
    val context: Context
) :
    RecyclerView.ItemDecoration() {
    // 分隔View 背景色的Paint
    private val textBgPaint: Paint = Paint()
        .apply { isAntiAlias = true }
        .apply { color = "#FFF5F5F5".toColorInt() }
    // 分隔View 文字的Paint
    private val textPaint: TextPaint = TextPaint()
        .apply { isAntiAlias = true }
        .apply { color = "#FF333333".toColorInt() }
        .apply { textSize = context.resources.getDimension(R.dimen.sp_48) }
    // 分隔View 的高度
    private val textHeight = context.resources.getDimension(R.dimen.dp_120).toInt()
    // 分隔view 文字的外边距
    private val textStart = context.resources.getDimension(R.dimen.sp_48)
    // 分隔view 文字的边界
    private val textBounds = Rect()
    // 对于垂直方向布局的则为 列数，水平方向则为行数
    private val textSpanCount = spanCount
    // 右侧26个字母布局
    private val characters: ArrayList<String> = arrayListOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z"
    )
    /**
     * letterTop and letterBottom are the margins above and below the index strip. letterWidth and
     * letterEnd place it inward from the right edge.
     */
    private val letterTop = context.resources.getDimension(R.dimen.dp_150).toInt()
    private val letterBottom = context.resources.getDimension(R.dimen.dp_280).toInt()
    private val letterWidth = context.resources.getDimension(R.dimen.dp_29).toInt()
    private val letterEnd = context.resources.getDimension(R.dimen.dp_24).toInt()
    private val letterSize = context.resources.getDimension(R.dimen.sp_29)
    private val letterColorSelected = Color.BLUE
    private val letterColorUnselect = Color.BLACK
    /**
     * Shared by every letter and reset after each one, so it carries no state between draws.
     */
    val paint: Paint = Paint()

    /**
     * 重写此方法后为每个分组插入标题
     */
    abstract fun getStickyHeaderName(position: Int): String?

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // 多列的固定的header 列宽可以直接使用 parent 的 start 和 end
        val start = parent.left
        val end = parent.right
        // RecyclerView 当前显示的 item 个数
        val childCount = parent.childCount
        var key: String?
        var fixedHeaderTop: Int
        // 遍历所有item 插入标题
        for (index in 0 until childCount) {
            val childView = parent.getChildAt(index)
            val position = parent.getChildAdapterPosition(childView)
            key = getStickyHeaderName(position)
            // Items with a null or empty key get no header.
            if (TextUtils.isEmpty(key)) {
                continue
            }
            // 非首行的 item，与上一行的 key 不同时插入标题
            if (position >= textSpanCount && index >= textSpanCount) {
                val previousKey = getStickyHeaderName(position - textSpanCount)
                // 相邻的上一个itemView 与自身的key 不同，则是新的Group 组，直接插入标题
                if (!TextUtils.equals(previousKey, key)) {
                    // 标题底部不低于 header 高度，保证标题完整显示
                    fixedHeaderTop = childView.top.coerceAtLeast(textHeight)
                    // getChildAt returns null past the last child on screen, which turns the
                    // push-up check off.
                    val nextFixedChildView = parent.getChildAt(index + textSpanCount)
                    // Past itemCount the key becomes "", which never equals a non-empty key.
                    val nextKey =
                        if (position + textSpanCount < state.itemCount) getStickyHeaderName(position + textSpanCount)
                        else ""
                    // 具有下一个view 且 与当前的position item 的group key 不同，
                    // 下一组的标题会把当前标题向上推
                    if (nextFixedChildView != null && !TextUtils.equals(key, nextKey)
                        && fixedHeaderTop > nextFixedChildView.top - textHeight
                    )
                        // Push-up example: next child top 200 and textHeight 120 cap
                        // fixedHeaderTop at 80. The header is drawn from -40 to 80, partly off
                        // screen.
                        fixedHeaderTop = nextFixedChildView.top - textHeight
                    c.drawRect(
                        start.toFloat(),
                        (fixedHeaderTop - textHeight).toFloat(),
                        end.toFloat(),
                        fixedHeaderTop.toFloat(),
                        textBgPaint
                    )
                    // The color is set again on every header, replacing the color the paint was
                    // built with.
                    textPaint.color = AppUtils.getColor(R.color.color_sticker_header_text)
                    // The bounds center the text vertically. With fixedHeaderTop 120, textHeight
                    // 120 and a bounds height 40, the baseline is at 80.
                    textPaint.getTextBounds(key!!, 0, key.length, textBounds)
                    c.drawText(
                        key,
                        textStart,
                        (fixedHeaderTop - textHeight / 2 + textBounds.height() / 2).toFloat(),
                        textPaint
                    )
                }
            }
            // 首行的 item，绘制固定在顶部的标题
            else {
                // When the first row is scrolled partly off screen its top is negative, and
                // clamping to textHeight keeps the header at 0..textHeight.
                fixedHeaderTop = childView.top.coerceAtLeast(textHeight)
                val nextFixedChildView = parent.getChildAt(index + textSpanCount)
                // Unlike the other branch, this key lookup is not bounded by itemCount.
                val nextKey = getStickyHeaderName(position + textSpanCount)
                // 具有下一个view 且 与当前的position item 的group key 不同，则有可能需要替换当前的header
                if (nextFixedChildView != null && !TextUtils.equals(key, nextKey) &&
                    fixedHeaderTop > nextFixedChildView.top - textHeight
                )
                    fixedHeaderTop = nextFixedChildView.top - textHeight
                c.drawRect(
                    start.toFloat(),
                    (fixedHeaderTop - textHeight).toFloat(),
                    end.toFloat(),
                    fixedHeaderTop.toFloat(),
                    textBgPaint
                )
                textPaint.color = AppUtils.getColor(R.color.color_sticker_header_text)
                textPaint.getTextBounds(key!!, 0, key.length, textBounds)
                c.drawText(
                    key,
                    textStart,
                    (fixedHeaderTop - textHeight / 2 + textBounds.height() / 2).toFloat(),
                    textPaint
                )
            }
        }
        // 为 recyclerView 绘制右侧的26个字母布局
        val round = (parent.height - letterTop - letterBottom) / characters.size
        for (index in characters.indices) {
            // Computed on every pass of the loop but yields the same position each time. Layout
            // managers that are not linear always use position 0.
            val firstPosition = when (parent.layoutManager) {
                is LinearLayoutManager -> {
                    val layoutManager = parent.layoutManager as LinearLayoutManager
                    layoutManager.findFirstVisibleItemPosition()
                }
                else -> 0
            }
            // 没有可见 item 时不高亮任何字母
            val firstLetter = list.getOrNull(firstPosition)?.let { PinyinUtils.getFirstLetter(it) }
            // list is indexed by adapter position, so it has to line up with the adapter for the
            // highlight to match.
            if (characters[index] == firstLetter)
                paint.color = letterColorSelected
            else paint.color = letterColorUnselect
            // 抗锯齿
            paint.isAntiAlias = true
            paint.textSize = letterSize
            // 填充
            paint.style = Paint.Style.FILL
            // Baselines step by round: A sits at letterTop + round, and Z at letterTop + 26·round,
            // e.g. 150 + 1560 = 1710.
            c.drawText(
                characters[index],
                (parent.width - letterWidth / 2 - letterEnd).toFloat(),
                (letterTop + round * (index + 1)).toFloat(),
                paint
            )
            // reset clears color, size, style and anti-aliasing, which is why the loop sets all of
            // them again for each letter.
            paint.reset()
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // 获取所在 itemView 的 key(一般是分类label)
        val key = getStickyHeaderName(parent.getChildAdapterPosition(view))
        // 没有key，不需要插入分隔
        if (TextUtils.isEmpty(key)) {
            return
        }
        // The same position drives the key lookup above and the spanCount comparisons below.
        val position = parent.getChildAdapterPosition(view)
        // 第一行的 item 都需要插入标题
        if (position < textSpanCount) {
            // The first spanCount items always start a group, so each gets room for a header.
            outRect.top = textHeight
        } else {
            val originKey = getStickyHeaderName(position - textSpanCount)
            // A key that differs from the one spanCount positions back starts a new group. This
            // mirrors the check onDrawOver uses to decide where to draw.
            if (!TextUtils.equals(originKey, key)) {
                outRect.top = textHeight
            }
        }
    }
}
