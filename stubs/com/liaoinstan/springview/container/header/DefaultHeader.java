package com.liaoinstan.springview.container.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.BaseSimpleHeader;

/** Stand-in for SpringView's DefaultHeader (library not served): a line of text, "正在刷新…". */
public class DefaultHeader extends BaseSimpleHeader {
  private final Context context;

  public DefaultHeader(Context context) {
    this.context = context;
  }

  @Override
  public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
    return textView(context, "正在刷新…");
  }
}
