package com.liaoinstan.springview.container.header;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.container.BaseSimpleHeader;

/** Stand-in for SpringView's DefaultHeader (library not served): a line of text, "正在刷新…". */
public class DefaultHeader extends BaseSimpleHeader {
  private final Context context;

  public DefaultHeader(Context context) {
    this.context = context;
  }

  @Override
  public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
    TextView textView = new TextView(context);
    textView.setText("正在刷新…");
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
