// Stand-in for SpringView (com.liaoinstan.springview is not served): a pull container holding one
// content view. Pulled down past its top (or up past its bottom) it moves the content by the
// finger's distance over the header's (footer's) movePara, shows the header (footer) in the gap,
// and, released beyond the header's (footer's) height, holds it there and calls
// OnFreshListener.onRefresh (onLoadmore) until onFinishFreshAndLoad. Only the FOLLOW type is
// drawn. Written in Java, as the library is, so Kotlin callers may use both the property and the
// setter form.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.BaseSimpleFooter;
import com.liaoinstan.springview.container.BaseSimpleHeader;

public class SpringView extends FrameLayout {

    public enum Type { FOLLOW }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private View contentView;
    private BaseSimpleHeader header;
    private BaseSimpleFooter footer;
    private View headerView;
    private View footerView;
    private OnFreshListener listener;
    private int moveTime = 300;

    private final int touchSlop;
    private float downY;
    private float lastY;
    /** 0 = none, 1 = header pulled down, -1 = footer pulled up. */
    private int dragging = 0;
    private boolean pastLimit = false;
    /** Refreshing or loading: no new pull starts until onFinishFreshAndLoad. */
    private boolean busy = false;
    /** How far the content is moved: positive down (header), negative up (footer). */
    private float offset = 0f;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    public void setContentView(View view) {
        contentView = view;
        if (view.getParent() == null) {
            addView(view);
        }
    }

    public BaseSimpleHeader getHeader() {
        return header;
    }

    public void setHeader(BaseSimpleHeader header) {
        if (headerView != null) removeView(headerView);
        this.header = header;
        headerView = header.getView(LayoutInflater.from(getContext()), this);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerView.getLayoutParams() != null
                ? headerView.getLayoutParams().height : LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset();
    }

    public BaseSimpleFooter getFooter() {
        return footer;
    }

    public void setFooter(BaseSimpleFooter footer) {
        if (footerView != null) removeView(footerView);
        this.footer = footer;
        footerView = footer.getView(LayoutInflater.from(getContext()), this);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerView.getLayoutParams() != null
                ? footerView.getLayoutParams().height : LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        applyOffset();
    }

    public OnFreshListener getListener() {
        return listener;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Duration in ms of the move back after a release or a finish. */
    public void setMoveTime(int moveTime) {
        this.moveTime = moveTime;
    }

    /** Ends a refresh or a load: the header (footer) is told and the content moves back. */
    public void onFinishFreshAndLoad() {
        if (!busy) return;
        busy = false;
        if (offset > 0 && header != null) header.onFinishAnim();
        if (offset < 0 && footer != null) footer.onFinishAnim();
        moveTo(0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0 && !startDrag(ev.getY())) return true;
                drag(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger moved past the touch slop and the content is at that end. */
    private boolean startDrag(float y) {
        if (busy || contentView == null) return false;
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop) return false;
        if (dy > 0 && header != null && !contentView.canScrollVertically(-1)) {
            dragging = 1;
            header.onPreDrag(headerView);
        } else if (dy < 0 && footer != null && !contentView.canScrollVertically(1)) {
            dragging = -1;
            footer.onPreDrag(footerView);
        } else {
            return false;
        }
        if (animator != null) animator.cancel();
        pastLimit = false;
        lastY = y;
        return true;
    }

    private void drag(float y) {
        float dy = y - lastY;
        lastY = y;
        if (dragging > 0) {
            offset = Math.max(0f, offset + dy / header.getMovePara());
            header.onDropAnim(headerView, (int) offset);
            boolean past = offset >= limit(headerView);
            if (past != pastLimit) header.onLimitDes(headerView, dy < 0);
            pastLimit = past;
        } else if (dragging < 0) {
            offset = Math.min(0f, offset + dy / footer.getMovePara());
            footer.onDropAnim(footerView, (int) -offset);
            boolean past = -offset >= limit(footerView);
            if (past != pastLimit) footer.onLimitDes(footerView, dy < 0);
            pastLimit = past;
        }
        applyOffset();
    }

    private void release() {
        int direction = dragging;
        dragging = 0;
        if (direction == 0) return;
        if (pastLimit) {
            busy = true;
            if (direction > 0) {
                moveTo(limit(headerView));
                header.onStartAnim();
                if (listener != null) listener.onRefresh();
            } else {
                moveTo(-limit(footerView));
                footer.onStartAnim();
                if (listener != null) listener.onLoadmore();
            }
        } else {
            moveTo(0f);
        }
        pastLimit = false;
    }

    private float limit(View view) {
        return Math.max(1, view.getHeight());
    }

    private void moveTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(moveTime);
        animator.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            applyOffset();
        });
        animator.start();
    }

    private void applyOffset() {
        if (contentView != null) contentView.setTranslationY(offset);
        if (headerView != null) headerView.setTranslationY(offset - headerView.getHeight());
        if (footerView != null) footerView.setTranslationY(offset + footerView.getHeight());
    }
}
