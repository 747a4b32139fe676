/*
 * Turns a WebView into a reader page. It swaps the text-selection menu for configured items that
 * call page-side JavaScript, and it sorts touches into taps, edge swipes or selection drags. It
 * also drives page scripts for paging, formatting, fonts and reading aloud. On each gesture,
 * ACTION_DOWN records the start point and sets the mode to CLICK. ACTION_MOVE may raise the mode
 * to SCROLL with a direction. ACTION_UP then either fires a scroll callback or schedules a delayed
 * single click. The action-mode wrapper sets currentModel to TEXT_SELECT and clears it, and
 * setCurrentTurnModel writes the global turn model that every touch and scroll helper reads again
 * on each call.
 */
package com.drabelix.reader.ui.common.agentweb

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.R
import com.drabelix.reader.component.view.turn.BookPageView
import com.drabelix.reader.component.view.turn.Point
import com.drabelix.reader.component.view.turn.TurnModel
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.model.Font
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.util.ColorUtils

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import timber.log.Timber

class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {
    /**
     * Menu titles shown during text selection. When the list is empty, the system's own selection
     * menu is kept unchanged. Each title is matched back to an action by
     * ActionModeTool.getActionModeToolByStringId, so titles must be strings that lookup
     * recognises.
     */
    private var mActionList: List<String> = arrayListOf()
    /**
     * The action mode captured in addCustomMenu, kept so releaseAction can finish it after a menu
     * click.
     */
    private var mActionMode: ActionMode? = null
    /**
     * Set by setCurrentSpanName and used once by the REMOVE_SPAN action, which then clears it.
     */
    private var mRemoveSpanName: String? = null
    /**
     * Told when a wrapped selection action mode is created and when it is destroyed.
     */
    var actionModeListener: Callback.ActionModeListener? = null

    /**
     * 文本拷贝监听器
     */
    var textCopiedListener: Callback.TextCopiedListener? = null

    /**
     * 查字典监听器
     */
    var textDictListener: Callback.TextDictListener? = null

    /**
     * 文本粘贴监听器
     */
    var textPastListener: Callback.TextPastListener? = null

    /**
     * 当前触控事件模式
     */
    var currentModel = CurrentModel.NONE

    /**
     * 滚动方向
     */
    private var scrollDirection = ScrollDirection.NONE

    /**
     * 滚动判定阈值
     */
    private val scrollJudge =
        context.resources.getDimensionPixelOffset(R.dimen.dp_300)

    /**
     * 单击标识
     */
    private var isSingleClick = true

    /**
     * 单击事件延迟
     */
    private val singleClickDuration = 300L

    /**
     * 计时
     */
    private var clickTimeMillis = 0L

    /**
     * 单击延迟任务
     */
    private var clickJob: Job? = null

    /**
     * 触控事件监听器
     */
    var touchEventListener: Callback.OnTouchEventListener? = null

    /**
     * Scrollbars are hidden because paging is driven by gestures and the scroll helpers below.
     */
    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }

    /**
     * Flips on every setCurrentSpanName call, so only every other call synthesizes a tap. For
     * example, the first call taps and sets false, the second only sets true again, and the third
     * taps.
     */
    private var currentSpanClickable = true

    /**
     * Returning null while BookPageView reports a page turn keeps a selection toolbar from opening
     * mid-turn. With no custom items, the caller's callback is used as is; otherwise it is wrapped
     * so the menu can be replaced.
     */
    override fun startActionMode(callback: ActionMode.Callback): ActionMode? {
        return if (BookPageView.isTurning()) {
            null
        } else if (mActionList.isEmpty()) {
            super.startActionMode(callback)
        } else {
            super.startActionMode(buildCustomCallback(callback))
        }
    }


    /**
     * Same three-way choice for the overload that carries the action mode type, such as the
     * floating toolbar.
     */
    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        return if (BookPageView.isTurning()) {
            null
        } else if (mActionList.isEmpty()) {
            super.startActionMode(callback, type)
        } else {
            super.startActionMode(
                buildCustomCallback(
                    callback
                ), type
            )
        }
    }

    /**
     * Finishes the stored mode and drops the reference; does nothing when no mode is stored.
     */
    private fun releaseAction() {
        mActionMode?.let {
            it.finish()
            mActionMode = null
        }
    }

    /**
     * Resolves a clicked menu title to an action and runs the matching page script; a title that
     * maps to nothing falls into the null branch and is ignored. COPY and DICT read the selection
     * through evaluateJavascript, whose callback gets the result JSON-encoded, so listeners
     * receive the text wrapped in quotes.
     */
    private fun getSelectedData(title: String) {
        when (ActionModeTool.getActionModeToolByStringId(title)) {
            ActionModeTool.COPY -> {
                evaluateJavascript("javascript:window.getSelection().toString();") { text ->
                    textCopiedListener?.text(text)
                }
            }
            // The listener supplies the text through a callback, so the paste script only runs
            // once that text is available.
            ActionModeTool.PASTE -> {
                textPastListener?.paste { pasteText ->
                    // 粘贴内容作为 JS 字符串字面量传入，避免引号或换行破坏脚本
                    evaluateJavascript("javascript:paste(${JSONObject.quote(pasteText)})", null)

                }
            }
            ActionModeTool.DICT -> {
                evaluateJavascript("javascript:window.getSelection().toString();") { text ->
                    textDictListener?.text(text)
                }
            }
            // The colour is the TEXT_BG_COLOR entry at its currentIndex, turned into a hex string
            // by ColorUtils and placed in a single-quoted script literal; the text colour and
            // underline branches follow the same pattern with their own ToolType.
            ActionModeTool.HIGHLIGHT_BG -> {
                val hexColor =
                    ColorUtils.convertHexColorString(ToolType.TEXT_BG_COLOR.value[ToolType.TEXT_BG_COLOR.currentIndex])
                evaluateJavascript("javascript:setBgColor('$hexColor')", null)
            }
            ActionModeTool.HIGHLIGHT_TEXT -> {

                val hexColor = ColorUtils.convertHexColorString(
                    ToolType.TEXT_COLOR.value[ToolType.TEXT_COLOR.currentIndex]
                )
                evaluateJavascript("javascript:setTextColor('$hexColor')", null)
            }
            ActionModeTool.UNDERLINE -> {
                val hexColor =
                    ColorUtils.convertHexColorString(ToolType.LINE_COLOR.value[ToolType.LINE_COLOR.currentIndex])
                evaluateJavascript("javascript:setUnderLine('$hexColor')", null)
            }
            ActionModeTool.REMOVE_SPAN -> {
                // Uses the span name stored by setCurrentSpanName, then clears it so a later
                // removal needs a fresh span tap.
                evaluateJavascript("javascript:removeSpan('$mRemoveSpanName')", null)
                mRemoveSpanName = null
            }
            null -> {}
        }
    }

    /**
     * Wraps the caller's callback so the system behaviour still runs while this view tracks
     * selection state and installs its own menu.
     */
    private fun buildCustomCallback(callback: ActionMode.Callback): ActionMode.Callback {
        return object : ActionMode.Callback2() {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // TEXT_SELECT makes both touch classifiers stop treating long drags as edge
                // swipes, so dragging extends the selection instead.
                currentModel = CurrentModel.TEXT_SELECT
                isActionMode = true
                actionModeListener?.start()
                return callback.onCreateActionMode(mode, menu)
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // The original prepare runs first and addCustomMenu then clears the menu and adds
                // the custom items; in the other order the original callback could refill the
                // menu. Returning true tells the framework the menu changed.
                callback.onPrepareActionMode(mode, menu)
                addCustomMenu(mode)
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // Runs the chosen action, then finishes the mode 100 ms later instead of at once,
                // giving the script just queued a head start before the mode ends. The click is
                // still handed to the original callback, whose result is returned.
                getSelectedData(item.title as String)
                postDelayed({
                    releaseAction()
                }, 100)
                return callback.onActionItemClicked(mode, item)
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Restores NONE so the next drag can be classified as a swipe again, and clears
                // the process-wide flag.
                currentModel = CurrentModel.NONE
                isActionMode = false
                actionModeListener?.destroy()
                callback.onDestroyActionMode(mode)
            }

            override fun onGetContentRect(mode: ActionMode, view: View, outRect: Rect) {
                // Lets the original Callback2 place the floating toolbar over the selection;
                // otherwise the default rectangle is used.
                if (callback is ActionMode.Callback2) {
                    callback.onGetContentRect(mode, view, outRect)
                } else {
                    super.onGetContentRect(mode, view, outRect)
                }
            }
        }
    }

    /**
     * 添加自定义的 menu
     *
     * @param actionMode
     * @return
     */
    private fun addCustomMenu(actionMode: ActionMode?): ActionMode? {
        // Stores the mode, empties its menu and adds one item per title in list order; these title
        // strings are what onActionItemClicked reads back. A null mode is returned unchanged and
        // leaves mActionMode null.
        actionMode?.let {
            mActionMode = it
            val menu = it.menu
            menu.clear()
            for (index in 0.until(mActionList.size)) {
                menu.add(mActionList[index])
            }
        }
        mActionMode = actionMode
        return actionMode
    }

    /**
     * 设置 menu
     *
     * @param actionList
     */
    fun setActionList(actionList: List<String>) {
        // Takes effect at the next startActionMode, since the list is checked only there.
        mActionList = actionList
    }

    /**
     * 设置当前批注名称
     *
     * @param spanCommentName
     */
    fun setCurrentSpanName(
        spanCommentName: String?,
        left: Int, top: Int, right: Int, bottom: Int
    ) {
        // 防止 block 下其他 span 标签触发 click 事件
        if (currentSpanClickable) {
            // Kept for a later REMOVE_SPAN menu action.
            mRemoveSpanName = spanCommentName
            // Taps the centre of the given rectangle: left 100, right 300, top 40, bottom 80 gives
            // x 200, y 60.
            val x = (left + right) / 2
            val y = (top + bottom) / 2
            val downTime = SystemClock.uptimeMillis()
            // The event position adds this view's own x and y offsets to the centre. Down and up
            // share one timestamp, so the pair reads as an instant tap.
            val downEvent = MotionEvent.obtain(
                downTime, downTime,
                MotionEvent.ACTION_DOWN,
                this.x + x.toFloat(),
                this.y + y.toFloat(), 0
            )
            val upEvent = MotionEvent.obtain(
                downTime, downTime,
                MotionEvent.ACTION_UP,
                this.x + x.toFloat(),
                this.y + y.toFloat(), 0
            )
            // The pair goes through this view's own onTouchEvent, so it follows the same
            // classification as a real tap: DOWN sets CLICK, and UP with no movement may schedule
            // the delayed click.
            this.onTouchEvent(downEvent)
            this.onTouchEvent(upEvent)
            // Both obtained events are returned to the pool once dispatched.
            downEvent.recycle()
            upEvent.recycle()
        }
        currentSpanClickable = !currentSpanClickable
    }

    /**
     * 按下时的触摸坐标
     */
    val touchDownPoint = Point(0.0, 0.0)

    /**
     * touch 相关移动
     */
    private var moveX = 0.0
    /**
     * moveX and moveY hold absolute displacement from the down point; MOVE updates them, DOWN
     * zeroes them, and UP compares them with a 25 px tap slop.
     */
    private var moveY = 0.0

    /**
     * 当前触摸坐标
     */
    val touchPoint = Point(0.0, 0.0)

    /**
     * 滚动监听器
     */
    var scrollChangeListener: Callback.OnScrollChangeListener? = null

    /**
     * Reads the global turn model on every event. In vertical mode the classifier returns nothing,
     * and the WebView's own result is returned. Any other mode uses the horizontal classifier,
     * which makes the super call itself.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val currentTurnModel = UserUsageConfig.currentTurnModel
        return when (currentTurnModel) {
            TurnModel.TurnVertical -> {
                onVerticalTouchEvent(event)
                super.onTouchEvent(event)
            }
            else -> {
                onHorizontalTouchEvent(event)
            }
        }

    }

    /**
     * Only updates gesture state and fires callbacks; the caller always passes the event on to the
     * WebView afterwards.
     */
    private fun onVerticalTouchEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                touchPoint.x = event.x.toDouble()
                touchPoint.y = event.y.toDouble()
                moveX = abs(touchPoint.x - touchDownPoint.x)
                moveY = abs(touchPoint.y - touchDownPoint.y)
                // A vertical swipe needs displacement past scrollJudge and larger than the
                // horizontal one. If scrollJudge were 600 px, a drag 650 down and 200 across would
                // qualify.
                if (moveY > scrollJudge && moveY > moveX) {
                    // While text is selected, a long drag is selection work, so no direction is
                    // recorded.
                    if (currentModel == CurrentModel.TEXT_SELECT) {
                        scrollDirection = ScrollDirection.NONE
                        return
                    }
                    when {
                        // 顶部滚动
                        scrollY == 0 &&
                                (touchPoint.y - touchDownPoint.y) > 0 -> {
                            // Directions are named for the finger's motion: pulling down while
                            // already at the top records BOTTOM, which UP reports as scrollBottom.
                            scrollDirection = ScrollDirection.BOTTOM
                            currentModel = CurrentModel.SCROLL
                        }
                        // 底部滚动
                        isBottom && (touchPoint.y - touchDownPoint.y) < 0 -> {
                            scrollDirection = ScrollDirection.TOP
                            currentModel = CurrentModel.SCROLL
                        }
                    }
                } else if (moveX > scrollJudge) {
                    if (currentModel == CurrentModel.TEXT_SELECT) {
                        scrollDirection = ScrollDirection.NONE
                        return
                    }
                    when {
                        // Dragging right at the left edge records RIGHT; the next case records
                        // LEFT when dragging left within 1 px of the horizontal end.
                        scrollX == 0 &&
                                (touchPoint.x - touchDownPoint.x) > 0 -> {
                            scrollDirection = ScrollDirection.RIGHT
                            currentModel = CurrentModel.SCROLL
                        }
                        // 末端滚动
                        abs(computeHorizontalScrollRange().toFloat() - (width + scrollX).toFloat()) <= 1 &&
                                (touchPoint.x - touchDownPoint.x) < 0 -> {
                            scrollDirection = ScrollDirection.LEFT
                            currentModel = CurrentModel.SCROLL
                        }
                    }
                }
            }

            // A new gesture always starts as CLICK with no direction, and only a qualifying MOVE
            // can raise it to SCROLL.
            MotionEvent.ACTION_DOWN -> {
                touchDownPoint.x = event.x.toDouble()
                touchDownPoint.y = event.y.toDouble()
                scrollDirection = ScrollDirection.NONE
                currentModel = CurrentModel.CLICK
                moveX = 0.0
                moveY = 0.0

                // A down within 300 ms of the previous one clears isSingleClick, cancelling the
                // pending tap. With downs at 0 and 200 ms, the job from the first tap wakes near
                // 400 ms, sees false and skips onClick.
                isSingleClick =
                    (System.currentTimeMillis() - clickTimeMillis) > singleClickDuration
                clickTimeMillis = System.currentTimeMillis()
            }

            MotionEvent.ACTION_UP -> {
                // The direction is read and reset first, so the next gesture cannot inherit it.
                val releasedDirection = scrollDirection
                scrollDirection = ScrollDirection.NONE
                when (currentModel) {
                    // Edge callbacks fire only when a MOVE set SCROLL; a swipe that never reached
                    // an edge reports nothing.
                    CurrentModel.SCROLL -> {
                        when (releasedDirection) {
                            ScrollDirection.LEFT -> {
                                touchEventListener?.scrollLeft(event)
                            }
                            ScrollDirection.TOP -> {
                                touchEventListener?.scrollTop(event)
                            }
                            ScrollDirection.RIGHT -> {
                                touchEventListener?.scrollRight(event)
                            }
                            ScrollDirection.BOTTOM -> {
                                touchEventListener?.scrollBottom(event)
                            }
                            else -> {

                            }
                        }
                    }
                    CurrentModel.CLICK -> {
                        // More than 25 px on either axis means the finger moved, so this is not a
                        // tap.
                        if (moveX > 25 || moveY > 25) {
                            return
                        }
                        // Holding longer than 300 ms between down and up counts as a press, not a
                        // tap.
                        if (System.currentTimeMillis() - clickTimeMillis > singleClickDuration) {
                            // 按住超过单击时长则不视为单击
                            isSingleClick = false
                        }
                        // The clickJob check allows only one pending tap at a time.
                        if (isSingleClick && clickJob == null) {
                            // A copy is taken because the delivered event belongs to the framework
                            // after dispatch; the job recycles the copy itself.
                            val clickEvent = MotionEvent.obtain(event)
                            // The job runs in ThreadUtils.ioScope, waits out the double-tap window
                            // and then switches to Main, since the WebView and its hit test must
                            // be used on the UI thread.
                            clickJob = ThreadUtils.ioScope.launch {
                                delay(singleClickDuration)
                                if (isSingleClick) {
                                    withContext(Dispatchers.Main) {
                                        // A tap on a link is left to the WebView's own link
                                        // handling rather than reported as a page click.
                                        if (hitTestResult.type != WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                            touchEventListener?.onClick(clickEvent)
                                        }
                                    }
                                }
                                // The copy is recycled and the slot freed whether or not the click
                                // fired.
                                clickEvent.recycle()
                                clickJob = null
                            }
                        }
                    }
                    CurrentModel.TEXT_SELECT -> {

                    }
                    else -> {

                    }
                }
            }

            else -> {

            }
        }
    }


    /**
     * Same classification as the vertical case, except the bottom edge is computed inline, taps
     * are split into page-flip zones, and CANCEL runs the page correction script. Every path
     * returns the WebView's own result.
     */
    private fun onHorizontalTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                touchPoint.x = event.x.toDouble()
                touchPoint.y = event.y.toDouble()
                moveX = abs(touchPoint.x - touchDownPoint.x)
                moveY = abs(touchPoint.y - touchDownPoint.y)
                if (moveY > scrollJudge && moveY > moveX) {
                    // At the bottom when the content height and the visible bottom edge differ by
                    // 1 px or less.
                    val allHeight = this.computeVerticalScrollRange()
                    val currentHeight = (height + scrollY).toFloat()
                    if (currentModel == CurrentModel.TEXT_SELECT) {
                        scrollDirection = ScrollDirection.NONE
                        // The early return still hands the event to the WebView so the selection
                        // handles keep working.
                        return super.onTouchEvent(event)
                    }
                    when {
                        // 顶部滚动
                        scrollY == 0 &&
                                (touchPoint.y - touchDownPoint.y) > 0 -> {
                            scrollDirection = ScrollDirection.BOTTOM
                            currentModel = CurrentModel.SCROLL
                        }
                        // 底部滚动
                        abs(allHeight.toFloat() - currentHeight) <= 1 &&
                                (touchPoint.y - touchDownPoint.y) < 0 -> {
                            scrollDirection = ScrollDirection.TOP
                            currentModel = CurrentModel.SCROLL
                        }
                    }
                } else if (moveX > scrollJudge) {
                    val allWidth = this.computeHorizontalScrollRange()
                    val currentWidth = (width + scrollX).toFloat()
                    if (currentModel == CurrentModel.TEXT_SELECT) {
                        scrollDirection = ScrollDirection.NONE
                        return super.onTouchEvent(event)
                    }
                    when {
                        scrollX == 0 &&
                                (touchPoint.x - touchDownPoint.x) > 0 -> {
                            scrollDirection = ScrollDirection.RIGHT
                            currentModel = CurrentModel.SCROLL
                        }
                        // 末端滚动
                        abs(allWidth.toFloat() - currentWidth) <= 1 &&
                                (touchPoint.x - touchDownPoint.x) < 0 -> {
                            scrollDirection = ScrollDirection.LEFT
                            currentModel = CurrentModel.SCROLL
                        }
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                touchDownPoint.x = event.x.toDouble()
                touchDownPoint.y = event.y.toDouble()
                scrollDirection = ScrollDirection.NONE
                currentModel = CurrentModel.CLICK
                moveX = 0.0
                moveY = 0.0

                isSingleClick =
                    (System.currentTimeMillis() - clickTimeMillis) > singleClickDuration
                clickTimeMillis = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                val releasedDirection = scrollDirection
                scrollDirection = ScrollDirection.NONE
                when (currentModel) {
                    CurrentModel.SCROLL -> {
                        when (releasedDirection) {
                            ScrollDirection.LEFT -> {
                                touchEventListener?.scrollLeft(event)
                            }
                            ScrollDirection.TOP -> {
                                touchEventListener?.scrollTop(event)
                            }
                            ScrollDirection.RIGHT -> {
                                touchEventListener?.scrollRight(event)
                            }
                            ScrollDirection.BOTTOM -> {
                                touchEventListener?.scrollBottom(event)
                            }
                            else -> {

                            }
                        }
                    }
                    CurrentModel.CLICK -> {
                        if (moveX > 25 || moveY > 25) {
                            // A moved finger still reaches the WebView so its native scrolling
                            // sees the whole gesture.
                            return super.onTouchEvent(event)
                        }
                        if (System.currentTimeMillis() - clickTimeMillis > singleClickDuration) {
                            // 按住超过单击时长则不视为单击
                            isSingleClick = false
                        }
                        if (isSingleClick && clickJob == null) {
                            val clickEvent = MotionEvent.obtain(event)
                            clickJob = ThreadUtils.ioScope.launch {
                                delay(singleClickDuration)
                                if (isSingleClick) {
                                    withContext(Dispatchers.Main) {
                                        if (hitTestResult.type != WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                                            // The width is split into thirds: at 1080 px, x below
                                            // 360 flips left, x above 720 flips right, and the
                                            // middle band reports onClick.
                                            if (touchDownPoint.x < width * 1 / 3.toDouble()) {
                                                flipLeft()
                                            } else if (touchDownPoint.x > width * 2 / 3.toDouble()) {
                                                flipRight()
                                            } else {
                                                touchEventListener?.onClick(clickEvent)
                                            }

                                        }
                                    }
                                }
                                clickEvent.recycle()
                                clickJob = null
                            }
                        }
                    }
                    CurrentModel.TEXT_SELECT -> {

                    }
                    else -> {

                    }
                }
            }
            // An interrupted gesture, such as one taken over by a parent, asks the page to run
            // correction().
            MotionEvent.ACTION_CANCEL -> {
                correction()
            }
            else -> {

            }
        }

        // Every event ends in the WebView's own handling, so native scrolling and selection keep
        // working alongside the classification above.
        return super.onTouchEvent(event)
    }

    fun correction() {
        evaluateJavascript("javascript:correction()", null)
    }

    /**
     * isBottom is checked first, so content shorter than the view, which is at both top and
     * bottom, reports onPageEnd.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (isBottom) {
            scrollChangeListener?.onPageEnd(l, t, oldl, oldt)
        } else if (scrollY == 0) {
            scrollChangeListener?.onPageTop(l, t, oldl, oldt)
        } else {
            scrollChangeListener?.onScrollChanged(l, t, oldl, oldt)
        }

    }

    fun isTop(): Boolean {
        return scrollY == 0
    }

    /**
     * True within 1 px of the end or past it. With a range of 5000, height 1000 and scrollY 4000
     * the bottom is 5000, so true; at scrollY 3998 the gap is 2, so false.
     */
    val isBottom: Boolean
        get() {
            val contentHeight = computeVerticalScrollRange()
            val currentHeight = (height + scrollY).toFloat()
            return abs(contentHeight.toFloat() - currentHeight) < 1 ||
                    currentHeight > contentHeight

        }

    /**
     * 前滚动
     */
    fun scrollPre() {
        // Moves back one view size, clamped at zero: scrollY 500 with height 1000 scrolls by 500
        // to 0, while scrollY 2500 scrolls to 1500. Models other than the two handled here do
        // nothing.
        val currentTurnModel = UserUsageConfig.currentTurnModel
        when (currentTurnModel) {
            TurnModel.TurnVertical -> {
                val dis: Int = if (scrollY - height < 0) scrollY else height
                scrollBy(0, -dis)
            }
            TurnModel.TurnHorizontal -> {
                val dis: Int = if (scrollX - width < 0) scrollX else width
                scrollBy(-dis, 0)
            }
            else -> {
                // TODO 非标准模式 未处理
            }
        }
    }

    /**
     * 下滚动
     */
    fun scrollNext() {
        // Moves forward one view size, clamped at the end: range 5000, height 1000, scrollY 3500
        // gives a visible bottom of 4500, and adding a page would exceed 5000, so it scrolls by
        // 500.
        val currentTurnModel = UserUsageConfig.currentTurnModel
        when (currentTurnModel) {
            TurnModel.TurnVertical -> {
                val currentHeight = scrollY + height
                if (currentHeight + height > computeVerticalScrollRange()) {
                    scrollBy(0, computeVerticalScrollRange() - currentHeight)
                } else {
                    scrollBy(0, height)
                }
            }
            TurnModel.TurnHorizontal -> {
                val currentWidth = scrollX + width
                if (currentWidth + width > computeHorizontalScrollRange()) {
                    scrollBy(computeHorizontalScrollRange() - currentWidth, 0)
                } else {
                    scrollBy(width, 0)
                }
            }
            else -> {
                // TODO 非标准模式 未处理
            }
        }

    }

    /**
     * 使用 fling 向前滚动一页
     */
    fun flingScrollPre() {
        // WebView.flingScroll takes velocities, so the view size is used as a speed, and the
        // distance covered depends on fling deceleration rather than being exactly one page.
        val currentTurnModel = UserUsageConfig.currentTurnModel
        when (currentTurnModel) {
            TurnModel.TurnVertical -> {
                flingScroll(0, -height)
            }
            TurnModel.TurnHorizontal -> {
                flingScroll(-width, 0)
            }
            else -> {
                // TODO 非标准模式 未处理
            }
        }
    }

    /**
     * 使用 fling 向后滚动一页
     */
    fun flingScrollNext() {
        val currentTurnModel = UserUsageConfig.currentTurnModel
        when (currentTurnModel) {
            TurnModel.TurnVertical -> {
                flingScroll(0, height)
            }
            TurnModel.TurnHorizontal -> {
                flingScroll(width, 0)
            }
            else -> {
                // TODO 非标准模式 未处理
            }
        }
    }

    /**
     * Adds the # prefix and passes the location inside a single-quoted script literal.
     */
    fun goLocation(location: String) {
        evaluateJavascript("javascript:goLocation('#$location')", null)
    }

    /**
     * Gets no callback here; any result has to come back through the page's own channel.
     */
    fun getPList() {
        evaluateJavascript("javascript:getAllPNode()", null)
    }

    /**
     * The callback receives the JSON-encoded script result, so a string arrives quoted.
     */
    fun readText(index: Int, text: (String?) -> Unit) {
        evaluateJavascript("javascript:readCurrentNode('$index')") {
            text.invoke(it)
        }
    }

    /**
     * toInt throws NumberFormatException if the script returns anything but a plain integer,
     * including the literal null; only a null from the WebView itself reaches the callback as
     * null.
     */
    fun getVisibilityPNodeIndex(index: (Int?) -> Unit) {
        evaluateJavascript("javascript:getVisibilityPNodeIndex()") {
            index.invoke(it?.toInt())
        }
    }

    /**
     * Maps each toolbar action to a page editing function; htmlString is used only by INSERT_IMG.
     */
    fun textFormat(textFormatTool: TextFormatTool, htmlString: String? = null) {
        when (textFormatTool) {
            TextFormatTool.UNDO -> {
                evaluateJavascript("javascript:undo()", null)
            }
            TextFormatTool.REDO -> {
                evaluateJavascript("javascript:redo()", null)
            }
            TextFormatTool.BOLD -> {
                evaluateJavascript("javascript:bold()", null)
            }
            TextFormatTool.ITALIC -> {
                evaluateJavascript("javascript:italic()", null)
            }
            TextFormatTool.LIST_ORDER -> {
                evaluateJavascript("javascript:insertOrderedList()", null)
            }
            TextFormatTool.LIST_DISORDER -> {
                evaluateJavascript("javascript:insertUnorderedList()", null)
            }
            TextFormatTool.TEXT_ALIGN_LEFT -> {
                evaluateJavascript("javascript:justifyLeft()", null)
            }
            TextFormatTool.TEXT_ALIGN_CENTER -> {
                evaluateJavascript("javascript:justifyCenter()", null)
            }
            TextFormatTool.TEXT_ALIGN_RIGHT -> {
                evaluateJavascript("javascript:justifyRight()", null)
            }
            TextFormatTool.OUT_DENT -> {
                evaluateJavascript("javascript:outdent()", null)
            }
            TextFormatTool.IN_DENT -> {
                evaluateJavascript("javascript:indent()", null)
            }
            TextFormatTool.INSERT_IMG -> {
                // Backslashes are escaped first, then quotes, newlines and carriage returns, so
                // the HTML fits in a single-quoted literal. Escaping backslashes last would double
                // the ones just added; for example it's becomes it\'s.
                evaluateJavascript("javascript:insertHTML('${htmlString.orEmpty().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}')", null)
            }

            else -> {

            }
        }
    }

    /**
     * Switches the page in or out of edit mode.
     */
    fun setAllowEdit(allowEdit: Boolean) {
        if (allowEdit) {
            evaluateJavascript("javascript:openEdit()", null)
        } else {
            evaluateJavascript("javascript:closeEdit()", null)
        }
    }

    /**
     * A missing result skips the callback, and so does a value that will not parse as a float, so
     * callers may get no answer at all.
     */
    fun getCursorBottom(bottom: (Float) -> Unit) {
        evaluateJavascript("javascript:getCursorBottom()") {
            it?.let { value ->
                try {
                    bottom.invoke(value.toFloat())
                } catch (_: Exception) {

                }
            }

        }
    }

    /**
     * When reloading, the stylesheet URL carries the current time as a query value so a cached
     * copy is not reused. The family is applied inside the reload callback, so it runs after the
     * reload script. A null font passes an empty family.
     */
    fun changeFont(font: Font?, reloadFontCss: Boolean = false) {
        if (reloadFontCss) {
            evaluateJavascript("javascript:reloadFontCss('file://${FileConfig.filesDir}font.css?v=${System.currentTimeMillis()}')") {
                val htmlFontFamily = font?.fontFamily ?: ""
                evaluateJavascript(
                    "javascript:changeFont('$htmlFontFamily')",
                    null
                )
            }
        } else {
            val htmlFontFamily = font?.fontFamily ?: ""
            evaluateJavascript("javascript:changeFont('$htmlFontFamily')", null)
        }

    }

    /**
     * Used by the left tap zone in horizontal mode; page turning itself is done by the page's
     * pageManager.
     */
    fun flipLeft() {
        Timber.d("向左翻页")
        evaluateJavascript("javascript:pageManager.flipLeft()", null)
    }

    fun flipRight() {
        Timber.d("向右翻页")
        evaluateJavascript("javascript:pageManager.flipRight()", null)
    }

    /**
     * Switches the page layout first, then stores the model globally. onTouchEvent and the scroll
     * helpers read it there, and every model other than vertical gets the left-right layout.
     */
    fun setCurrentTurnModel(turnModel: TurnModel) {
        when (turnModel) {
            TurnModel.TurnVertical -> {
                evaluateJavascript("javascript:pageManager.handleUpDownMode()", null)
            }
            else -> {
                evaluateJavascript("javascript:pageManager.handleLeftRightMode()", null)
            }
        }
        UserUsageConfig.currentTurnModel = turnModel
    }

    /**
     * Named for the finger's drag at an edge: LEFT drags left at the end, TOP drags up at the
     * bottom, RIGHT drags right at the start, BOTTOM drags down at the top.
     */
    enum class ScrollDirection {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        NONE
    }

    /**
     * Gesture state: CLICK from each down, SCROLL once a drag reaches an edge, TEXT_SELECT while
     * the custom selection menu is open, NONE after it closes.
     */
    enum class CurrentModel {
        NONE,
        TEXT_SELECT,
        CLICK, // 点击事件中
        SCROLL,
    }

    companion object {
        const val TAG = "CommonWebView"
        /**
         * Shared by every instance, so with several views the latest create or destroy callback
         * decides its value.
         */
        var isActionMode: Boolean = false
    }
}
