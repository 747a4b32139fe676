// Stand-in for SpringView's BaseSimpleFooter (com.liaoinstan.springview is not served): the footer
// a SpringView shows below its content while it is pulled up. Written in Java, as the library is,
// so Kotlin callers may use both the property and the setter form.
package com.liaoinstan.springview.container;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseSimpleFooter {
    private SpringView.Type type = SpringView.Type.FOLLOW;
    private float movePara = 2f;

    /** How the footer moves with the content. */
    public SpringView.Type getType() { return type; }
    public void setType(SpringView.Type type) { this.type = type; }

    /** Pull resistance: the content moves the finger's distance divided by this. */
    public float getMovePara() { return movePara; }
    public void setMovePara(float movePara) { this.movePara = movePara; }

    public abstract View getView(LayoutInflater inflater, ViewGroup viewGroup);

    /** The pull has started. */
    public abstract void onPreDrag(View rootView);

    /** The pull crossed the footer's height: upORdown is true when the finger moves up. */
    public abstract void onLimitDes(View rootView, boolean upORdown);

    /** Released past the limit: the load runs. */
    public abstract void onStartAnim();

    /** The load has ended. */
    public abstract void onFinishAnim();

    /** The content moved; dy is how far it is pulled. */
    public abstract void onDropAnim(View rootView, int dy);
}
