package com.liaoinstan.springview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for SpringView's header/footer base (the SpringView library is not served): supplies
 * the view shown while a refresh or load-more runs, and hears when that starts and ends.
 */
public abstract class BaseHeader {
  public abstract View getView(LayoutInflater inflater, ViewGroup viewGroup);

  public void onPreDrag(View rootView) {}

  public void onStartAnim() {}

  public void onFinishAnim() {}
}
