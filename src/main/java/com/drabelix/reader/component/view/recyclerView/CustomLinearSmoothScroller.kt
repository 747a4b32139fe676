/*
 * A LinearSmoothScroller that, once the target view is laid out, scrolls until the target's center
 * lines up with the RecyclerView's center instead of an edge. onTargetFound gets an
 * OrientationHelper for the scrolling axis and measures the signed center-to-center distance with
 * distanceToCenter. It turns that distance into a decelerating duration and passes both to the
 * Action. It requires an attached layoutManager that can scroll; otherwise getOrientationHelper
 * returns null and the !! throws.
 */
package com.drabelix.reader.component.view.recyclerView

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 让目标滚动到中间位置
 */
class CustomLinearSmoothScroller(
    context: Context
) : LinearSmoothScroller(context) {

    override fun onTargetFound(
        targetView: View,
        state: RecyclerView.State,
        action: Action
    ) {
        // A positive distance means the target's center lies past the container's center, so
        // content moves toward the start.
        val distance = distanceToCenter(
            layoutManager!!,
            targetView,
            getOrientationHelper(layoutManager!!)!!
        )
        // When the target is already centered the distance is 0, the time is 0, and the action is
        // left untouched.
        val time = calculateTimeForDeceleration(distance)

        if (time > 0) {
            // Vertical is tested first, the same order getOrientationHelper uses, so the axis of
            // the distance and the axis of the update agree.
            if (layoutManager!!.canScrollVertically()) {
                // 垂直方向滚动
                action.update(0, distance, time, mDecelerateInterpolator)
            } else {
                // 水平方向滚动
                action.update(distance, 0, time, mDecelerateInterpolator)
            }
        }
    }

    /**
     * @return 目标 view 的中心到容器中心的距离
     */
    private fun distanceToCenter(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
        helper: OrientationHelper
    ): Int {
        // 目标view 中心的位置
        val childCenter = helper.getDecoratedStart(targetView) +
                helper.getDecoratedMeasurement(targetView) / 2
        // Example: child start 700 and measurement 200 give childCenter 800. With
        // startAfterPadding 20 and totalSpace 1000, containerCenter is 520, so the distance is
        // 280.
        val containerCenter: Int
        // 裁剪 padding 时，中心位置需去掉 padding
        if (layoutManager.clipToPadding) {
            containerCenter = helper.startAfterPadding + helper.totalSpace / 2
        }
        // 总空间的中间位置
        else {
            // Without clipping, padding counts as space and the center is half of helper.end. For
            // example, an end of 1040 gives 520.
            containerCenter = helper.end / 2
        }
        // 正负值分别取决于当前中心和目标中心的大小，当前中心大则为负
        return childCenter - containerCenter
    }

    /**
     * @return 按滚动方向创建的 OrientationHelper，无法滚动时为 null
     */
    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        // A layout manager that scrolls both ways gets the vertical helper.
        if (layoutManager.canScrollVertically()) {
            return OrientationHelper.createVerticalHelper(layoutManager)
        }
        return if (layoutManager.canScrollHorizontally()) {
            OrientationHelper.createHorizontalHelper(layoutManager)
        } else {
            null
        }
    }
}
