// Stand-in part shared by SpringView's BaseSimpleHeader and BaseSimpleFooter (com.liaoinstan.springview
// is not served): the view a SpringView shows in the gap while its content is pulled, and the calls
// it gets. Written in Java, as the library is, so Kotlin callers may use both the property and the
// setter form.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseSimpleDragger {
    private SpringView.Type type = SpringView.Type.FOLLOW;
    private float movePara = 2f;

    /** How the header (footer) moves with the content. */
    public SpringView.Type getType() { return type; }
    public void setType(SpringView.Type type) { this.type = type; }

    /** Pull resistance: the content moves the finger's distance divided by this. */
    public float getMovePara() { return movePara; }
    public void setMovePara(float movePara) { this.movePara = movePara; }

    public abstract View getView(LayoutInflater inflater, ViewGroup viewGroup);

    /** The pull has started. */
    public void onPreDrag(View rootView) {}

    /** The pull crossed the header's (footer's) height: upORdown is true when the finger moves up. */
    public void onLimitDes(View rootView, boolean upORdown) {}

    /** Released past the limit: the refresh (load) runs. */
    public void onStartAnim() {}

    /** The refresh (load) has ended. */
    public void onFinishAnim() {}

    /** The content moved; dy is how far it is pulled. */
    public void onDropAnim(View rootView, int dy) {}

    /** A centred line of text with 12dp padding: the default header's and footer's view. */
    protected static TextView textView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
}
