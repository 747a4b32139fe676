/*
 * Binds the include_color_pick layout to typed fields, so callers reach its views without doing
 * their own lookups. A caller can inflate the layout through either inflate method, both of which
 * end in bind, or can pass an already inflated tree straight to bind. bind resolves all
 * twenty-four child views by resource ID in a fixed order. It throws a NullPointerException naming
 * the first ID it cannot find, and builds the binding only when every view was found. Every field
 * is final and is set once in the private constructor.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.colorPick.ColorPickView;

public final class IncludeColorPickBinding implements ViewBinding {
  /**
   * Holds the view that bind received, cast to ConstraintLayout; every other field is a descendant
   * found beneath it, never the root itself.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields come in sets by prefix: each prefix has a Bg ConstraintLayout and an Edit EditText, and
   * every HSB and RGB prefix adds a TextView with no suffix while HEX has none, which accounts for
   * 20 of the 24 views.
   */
  @NonNull
  public final ConstraintLayout HEXBg;

  @NonNull
  public final EditText HEXEdit;

  @NonNull
  public final TextView HSBB;

  @NonNull
  public final ConstraintLayout HSBBBg;

  @NonNull
  public final EditText HSBBEdit;

  @NonNull
  public final TextView HSBH;

  @NonNull
  public final ConstraintLayout HSBHBg;

  @NonNull
  public final EditText HSBHEdit;

  @NonNull
  public final TextView HSBS;

  @NonNull
  public final ConstraintLayout HSBSBg;

  @NonNull
  public final EditText HSBSEdit;

  @NonNull
  public final TextView RGBB;

  @NonNull
  public final ConstraintLayout RGBBBg;

  @NonNull
  public final EditText RGBBEdit;

  @NonNull
  public final TextView RGBG;

  @NonNull
  public final ConstraintLayout RGBGBg;

  @NonNull
  public final EditText RGBGEdit;

  @NonNull
  public final TextView RGBR;

  @NonNull
  public final ConstraintLayout RGBRBg;

  @NonNull
  public final EditText RGBREdit;

  /**
   * Declared as a plain View, so bind accepts whatever view class the layout places under
   * color_new, and callers get only the generic View API unless they cast; colorOld below works
   * the same way.
   */
  @NonNull
  public final View colorNew;

  @NonNull
  public final View colorOld;

  /**
   * Assigning the generic lookup result to ColorPickView inserts a cast, so a different class
   * under color_pick_view fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ColorPickView colorPickView;

  @NonNull
  public final ImageView confirmBtn;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private IncludeColorPickBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout HEXBg, @NonNull EditText HEXEdit, @NonNull TextView HSBB,
      @NonNull ConstraintLayout HSBBBg, @NonNull EditText HSBBEdit, @NonNull TextView HSBH,
      @NonNull ConstraintLayout HSBHBg, @NonNull EditText HSBHEdit, @NonNull TextView HSBS,
      @NonNull ConstraintLayout HSBSBg, @NonNull EditText HSBSEdit, @NonNull TextView RGBB,
      @NonNull ConstraintLayout RGBBBg, @NonNull EditText RGBBEdit, @NonNull TextView RGBG,
      @NonNull ConstraintLayout RGBGBg, @NonNull EditText RGBGEdit, @NonNull TextView RGBR,
      @NonNull ConstraintLayout RGBRBg, @NonNull EditText RGBREdit, @NonNull View colorNew,
      @NonNull View colorOld, @NonNull ColorPickView colorPickView,
      @NonNull ImageView confirmBtn) {
    this.rootView = rootView;
    this.HEXBg = HEXBg;
    this.HEXEdit = HEXEdit;
    this.HSBB = HSBB;
    this.HSBBBg = HSBBBg;
    this.HSBBEdit = HSBBEdit;
    this.HSBH = HSBH;
    this.HSBHBg = HSBHBg;
    this.HSBHEdit = HSBHEdit;
    this.HSBS = HSBS;
    this.HSBSBg = HSBSBg;
    this.HSBSEdit = HSBSEdit;
    this.RGBB = RGBB;
    this.RGBBBg = RGBBBg;
    this.RGBBEdit = RGBBEdit;
    this.RGBG = RGBG;
    this.RGBGBg = RGBGBg;
    this.RGBGEdit = RGBGEdit;
    this.RGBR = RGBR;
    this.RGBRBg = RGBRBg;
    this.RGBREdit = RGBREdit;
    this.colorNew = colorNew;
    this.colorOld = colorOld;
    this.colorPickView = colorPickView;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows ViewBinding's View return type to ConstraintLayout; the result is the very view that
    // was passed to bind.
    return rootView;
  }

  @NonNull
  public static IncludeColorPickBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater drops the root's own layout attributes; use the three-argument
    // form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeColorPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root's layout parameters are generated for it, but with attachToRoot
    // false, so the call returns the layout's root rather than parent.
    View root = inflater.inflate(R.layout.include_color_pick, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeColorPickBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in the exception below.
    int id;
    // The labeled block lets each failed lookup break out with id still holding the ID just tried;
    // code after the block runs only after such a break.
    missingId: {
      // Lookup order decides which ID is reported when several views are absent: with both HEX_bg
      // and confirm_btn missing, the message names HEX_bg.
      id = R.id.HEX_bg;
      ConstraintLayout HEXBg = ViewBindings.findChildViewById(rootView, id);
      if (HEXBg == null) {
        break missingId;
      }

      id = R.id.HEX_edit;
      EditText HEXEdit = ViewBindings.findChildViewById(rootView, id);
      if (HEXEdit == null) {
        break missingId;
      }

      id = R.id.HSB_B;
      TextView HSBB = ViewBindings.findChildViewById(rootView, id);
      if (HSBB == null) {
        break missingId;
      }

      id = R.id.HSB_B_bg;
      ConstraintLayout HSBBBg = ViewBindings.findChildViewById(rootView, id);
      if (HSBBBg == null) {
        break missingId;
      }

      id = R.id.HSB_B_edit;
      EditText HSBBEdit = ViewBindings.findChildViewById(rootView, id);
      if (HSBBEdit == null) {
        break missingId;
      }

      id = R.id.HSB_H;
      TextView HSBH = ViewBindings.findChildViewById(rootView, id);
      if (HSBH == null) {
        break missingId;
      }

      id = R.id.HSB_H_bg;
      ConstraintLayout HSBHBg = ViewBindings.findChildViewById(rootView, id);
      if (HSBHBg == null) {
        break missingId;
      }

      id = R.id.HSB_H_edit;
      EditText HSBHEdit = ViewBindings.findChildViewById(rootView, id);
      if (HSBHEdit == null) {
        break missingId;
      }

      id = R.id.HSB_S;
      TextView HSBS = ViewBindings.findChildViewById(rootView, id);
      if (HSBS == null) {
        break missingId;
      }

      id = R.id.HSB_S_bg;
      ConstraintLayout HSBSBg = ViewBindings.findChildViewById(rootView, id);
      if (HSBSBg == null) {
        break missingId;
      }

      id = R.id.HSB_S_edit;
      EditText HSBSEdit = ViewBindings.findChildViewById(rootView, id);
      if (HSBSEdit == null) {
        break missingId;
      }

      id = R.id.RGB_B;
      TextView RGBB = ViewBindings.findChildViewById(rootView, id);
      if (RGBB == null) {
        break missingId;
      }

      id = R.id.RGB_B_bg;
      ConstraintLayout RGBBBg = ViewBindings.findChildViewById(rootView, id);
      if (RGBBBg == null) {
        break missingId;
      }

      id = R.id.RGB_B_edit;
      EditText RGBBEdit = ViewBindings.findChildViewById(rootView, id);
      if (RGBBEdit == null) {
        break missingId;
      }

      id = R.id.RGB_G;
      TextView RGBG = ViewBindings.findChildViewById(rootView, id);
      if (RGBG == null) {
        break missingId;
      }

      id = R.id.RGB_G_bg;
      ConstraintLayout RGBGBg = ViewBindings.findChildViewById(rootView, id);
      if (RGBGBg == null) {
        break missingId;
      }

      id = R.id.RGB_G_edit;
      EditText RGBGEdit = ViewBindings.findChildViewById(rootView, id);
      if (RGBGEdit == null) {
        break missingId;
      }

      id = R.id.RGB_R;
      TextView RGBR = ViewBindings.findChildViewById(rootView, id);
      if (RGBR == null) {
        break missingId;
      }

      id = R.id.RGB_R_bg;
      ConstraintLayout RGBRBg = ViewBindings.findChildViewById(rootView, id);
      if (RGBRBg == null) {
        break missingId;
      }

      id = R.id.RGB_R_edit;
      EditText RGBREdit = ViewBindings.findChildViewById(rootView, id);
      if (RGBREdit == null) {
        break missingId;
      }

      id = R.id.color_new;
      View colorNew = ViewBindings.findChildViewById(rootView, id);
      if (colorNew == null) {
        break missingId;
      }

      id = R.id.color_old;
      View colorOld = ViewBindings.findChildViewById(rootView, id);
      if (colorOld == null) {
        break missingId;
      }

      id = R.id.color_pick_view;
      ColorPickView colorPickView = ViewBindings.findChildViewById(rootView, id);
      if (colorPickView == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      ImageView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      // The root cast comes only after all lookups succeed; a root that holds every view but is
      // not a ConstraintLayout throws ClassCastException here.
      return new IncludeColorPickBinding((ConstraintLayout) rootView, HEXBg, HEXEdit, HSBB,
          HSBBBg, HSBBEdit, HSBH, HSBHBg, HSBHEdit, HSBS, HSBSBg, HSBSEdit, RGBB, RGBBBg, RGBBEdit,
          RGBG, RGBGBg, RGBGEdit, RGBR, RGBRBg, RGBREdit, colorNew, colorOld, colorPickView,
          confirmBtn);
    }
    // The message carries the full resource name, for example "com.drabelix.reader:id/HEX_edit" when
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no caller ever receives a binding with an absent field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
