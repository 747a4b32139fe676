package com.liaoinstan.springview.container.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.container.BaseSimpleFooter;

/** Stand-in for SpringView's DefaultFooter (library not served): a line of text, "正在加载…". */
public class DefaultFooter extends BaseSimpleFooter {
  private final Context context;

  public DefaultFooter(Context context) {
    this.context = context;
  }

  @Override
  public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
    TextView textView = new TextView(context);
    textView.setText("正在加载…");
    textView.setGravity(Gravity.CENTER);
    int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
    textView.setPadding(padding, padding, padding, padding);
    return textView;
  }

  @Override public void onPreDrag(View rootView) {}
  @Override public void onLimitDes(View rootView, boolean upORdown) {}
  @Override public void onStartAnim() {}
  @Override public void onFinishAnim() {}
  @Override public void onDropAnim(View rootView, int dy) {}
}
