package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.liaoinstan.springview.container.BaseHeader;

/**
 * Stand-in for SpringView (com.liaoinstan.springview, not served): a pull-to-refresh container
 * around one content view. Pulling the content down past its top calls OnFreshListener.onRefresh,
 * pulling it up past its end calls onLoadmore; the header or footer view shows until
 * onFinishFreshAndLoad().
 */
public class SpringView extends FrameLayout {
  public interface OnFreshListener {
    void onRefresh();

    void onLoadmore();
  }

  private BaseHeader header;
  private BaseHeader footer;
  private View headerView;
  private View footerView;
  private OnFreshListener listener;
  private final int touchSlop;
  /** How far a pull must go before it counts, in px. */
  private final int pullDistance;
  private float downY;
  private boolean pulling;

  public SpringView(Context context) {
    this(context, null);
  }

  public SpringView(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
  }

  public BaseHeader getHeader() {
    return header;
  }

  public void setHeader(BaseHeader header) {
    this.header = header;
    headerView = swapView(headerView, header, Gravity.TOP);
  }

  public BaseHeader getFooter() {
    return footer;
  }

  public void setFooter(BaseHeader footer) {
    this.footer = footer;
    footerView = swapView(footerView, footer, Gravity.BOTTOM);
  }

  public OnFreshListener getListener() {
    return listener;
  }

  public void setListener(OnFreshListener listener) {
    this.listener = listener;
  }

  private View swapView(View old, BaseHeader holder, int gravity) {
    if (old != null) {
      removeView(old);
    }
    if (holder == null) {
      return null;
    }
    View view = holder.getView(LayoutInflater.from(getContext()), this);
    view.setVisibility(GONE);
    addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
    return view;
  }

  /** The first child that is not the header or footer: the scrolling content. */
  private View content() {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child != headerView && child != footerView) {
        return child;
      }
    }
    return null;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    View content = content();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        pulling = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float dy = event.getY() - downY;
        if (content != null && Math.abs(dy) > touchSlop) {
          pulling = dy > 0 ? !content.canScrollVertically(-1) : !content.canScrollVertically(1);
        }
        break;
      default:
        break;
    }
    return pulling;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      downY = event.getY();
      return true;
    }
    if (action == MotionEvent.ACTION_UP) {
      float dy = event.getY() - downY;
      pulling = false;
      if (dy >= pullDistance) {
        callFresh();
      } else if (dy <= -pullDistance) {
        callLoadMore();
      }
    } else if (action == MotionEvent.ACTION_CANCEL) {
      pulling = false;
    }
    return true;
  }

  /** Shows the header and calls onRefresh, as a pull from the top does. */
  public void callFresh() {
    start(header, headerView);
    if (listener != null) {
      listener.onRefresh();
    }
  }

  /** Shows the footer and calls onLoadmore, as a pull from the end does. */
  public void callLoadMore() {
    start(footer, footerView);
    if (listener != null) {
      listener.onLoadmore();
    }
  }

  private void start(BaseHeader holder, View view) {
    if (view != null) {
      view.setVisibility(VISIBLE);
      view.bringToFront();
    }
    if (holder != null) {
      holder.onStartAnim();
    }
  }

  /** Ends a refresh or load-more: hides the header and footer. */
  public void onFinishFreshAndLoad() {
    if (headerView != null) {
      headerView.setVisibility(GONE);
    }
    if (footerView != null) {
      footerView.setVisibility(GONE);
    }
    if (header != null) {
      header.onFinishAnim();
    }
    if (footer != null) {
      footer.onFinishAnim();
    }
  }
}
