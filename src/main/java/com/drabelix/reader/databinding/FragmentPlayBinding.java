/*
 * Binds the views of the fragment_play layout: a back image, forward, pitch, play, rewind and
 * speed images, a check box, a sentence list, a title, and top and bottom bars. inflate turns the
 * layout into views and passes its root to bind, which looks each view up in field order and
 * returns them together in one holder of final fields. One entry is an included layout, and its
 * view is wrapped by IncludeReaderSeekBarBinding, so its children are reached through that nested
 * binding. A missing view stops bind at the first gap and is reported as a NullPointerException.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class FragmentPlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView btnForward;

  @NonNull
  public final ImageView btnPitch;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final ImageView btnRewind;

  @NonNull
  public final ImageView btnSpeed;

  @NonNull
  public final CheckBox onlineTts;

  /**
   * Holds a nested binding rather than a plain view, so callers reach the included layout's
   * children through it.
   */
  @NonNull
  public final IncludeReaderSeekBarBinding playSeekBarTool;

  @NonNull
  public final RecyclerView sentenceList;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout topBar;

  private FragmentPlayBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView btnForward,
      @NonNull ImageView btnPitch, @NonNull ImageView btnPlay, @NonNull ImageView btnRewind,
      @NonNull ImageView btnSpeed, @NonNull CheckBox onlineTts,
      @NonNull IncludeReaderSeekBarBinding playSeekBarTool, @NonNull RecyclerView sentenceList,
      @NonNull TextView title, @NonNull ConstraintLayout topBar) {
    this.rootView = rootView;
    this.back = back;
    this.bottomBar = bottomBar;
    this.btnForward = btnForward;
    this.btnPitch = btnPitch;
    this.btnPlay = btnPlay;
    this.btnRewind = btnRewind;
    this.btnSpeed = btnSpeed;
    this.onlineTts = onlineTts;
    this.playSeekBarTool = playSeekBarTool;
    this.sentenceList = sentenceList;
    this.title = title;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is done separately below, so the root is added to
    // the parent only when asked. A true flag with a null parent fails on addView.
    View root = inflater.inflate(R.layout.fragment_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageView btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_pitch;
      ImageView btnPitch = ViewBindings.findChildViewById(rootView, id);
      if (btnPitch == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      ImageView btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      ImageView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.online_tts;
      CheckBox onlineTts = ViewBindings.findChildViewById(rootView, id);
      if (onlineTts == null) {
        break missingId;
      }

      id = R.id.play_seek_bar_tool;
      // Found as a plain View and wrapped only after the null check, so a missing include is
      // reported under play_seek_bar_tool before the nested bind runs.
      View playSeekBarTool = ViewBindings.findChildViewById(rootView, id);
      if (playSeekBarTool == null) {
        break missingId;
      }
      IncludeReaderSeekBarBinding binding_playSeekBarTool = IncludeReaderSeekBarBinding.bind(playSeekBarTool);

      id = R.id.sentence_list;
      RecyclerView sentenceList = ViewBindings.findChildViewById(rootView, id);
      if (sentenceList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reaching here means all twelve lookups succeeded. The root itself is cast to
      // ConstraintLayout, which throws ClassCastException if the layout's top-level view is
      // another type.
      return new FragmentPlayBinding((ConstraintLayout) rootView, back, bottomBar, btnForward,
          btnPitch, btnPlay, btnRewind, btnSpeed, onlineTts, binding_playSeekBarTool, sentenceList,
          title, topBar);
    }
    // For a missing list, the message reads like "Missing required view with ID:
    // com.drabelix.reader:id/sentence_list", in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the id of the first failed lookup is kept, so a layout missing both title and top_bar
    // reports only title, because title is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
