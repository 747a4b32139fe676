package com.liaoinstan.springview.container.footer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.BaseSimpleFooter;

/** Stand-in for SpringView's DefaultFooter (library not served): a line of text, "正在加载…". */
public class DefaultFooter extends BaseSimpleFooter {
  private final Context context;

  public DefaultFooter(Context context) {
    this.context = context;
  }

  @Override
  public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
    return textView(context, "正在加载…");
  }
}
