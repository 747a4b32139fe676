// Stand-in for SpringView's BaseSimpleHeader (com.liaoinstan.springview is not served): the header
// a SpringView shows above its content while it is pulled down. Written in Java, as the library is,
// so Kotlin callers may use both the property and the setter form.
package com.liaoinstan.springview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseSimpleHeader {
    private SpringView.Type type = SpringView.Type.FOLLOW;
    private float movePara = 2f;

    /** How the header moves with the content. */
    public SpringView.Type getType() { return type; }
    public void setType(SpringView.Type type) { this.type = type; }

    /** Pull resistance: the content moves the finger's distance divided by this. */
    public float getMovePara() { return movePara; }
    public void setMovePara(float movePara) { this.movePara = movePara; }

    public abstract View getView(LayoutInflater inflater, ViewGroup viewGroup);

    /** The pull has started. */
    public abstract void onPreDrag(View rootView);

    /** The pull crossed the header's height: upORdown is true when the finger moves up. */
    public abstract void onLimitDes(View rootView, boolean upORdown);

    /** Released past the limit: the refresh runs. */
    public abstract void onStartAnim();

    /** The refresh has ended. */
    public abstract void onFinishAnim();

    /** The content moved; dy is how far it is pulled. */
    public abstract void onDropAnim(View rootView, int dy);
}
