/*
 * Binds the activity_storage_gutenberg_details layout, whose root is a FrameLayout rather than a
 * ConstraintLayout. Most details come as a TextView paired with a LinearLayout box (author,
 * credits, ebook number, language, publication, release data, title), plus a RecyclerView for
 * files. inflate inflates without attaching, optionally adds the root to parent, and hands it to
 * bind. bind resolves all fifteen views in order and either builds the holder or throws, naming
 * the first absent one.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;

public final class ActivityStorageGutenbergDetailsBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, so getRoot returns a FrameLayout and bind casts the root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final LinearLayout authorBox;

  @NonNull
  public final TextView credits;

  @NonNull
  public final LinearLayout creditsBox;

  @NonNull
  public final TextView ebookNo;

  @NonNull
  public final LinearLayout ebookNoBox;

  @NonNull
  public final RecyclerView files;

  @NonNull
  public final TextView language;

  @NonNull
  public final LinearLayout languageBox;

  @NonNull
  public final TextView publication;

  @NonNull
  public final LinearLayout publicationBox;

  @NonNull
  public final TextView releaseData;

  @NonNull
  public final LinearLayout releaseDataBox;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleBox;

  /**
   * Takes the fifteen children in the same order bind looks them up. Every argument must be
   * non-null, which bind guarantees by breaking out on any null.
   */
  private ActivityStorageGutenbergDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull TextView author, @NonNull LinearLayout authorBox, @NonNull TextView credits,
      @NonNull LinearLayout creditsBox, @NonNull TextView ebookNo,
      @NonNull LinearLayout ebookNoBox, @NonNull RecyclerView files, @NonNull TextView language,
      @NonNull LinearLayout languageBox, @NonNull TextView publication,
      @NonNull LinearLayout publicationBox, @NonNull TextView releaseData,
      @NonNull LinearLayout releaseDataBox, @NonNull TextView title,
      @NonNull LinearLayout titleBox) {
    this.rootView = rootView;
    this.author = author;
    this.authorBox = authorBox;
    this.credits = credits;
    this.creditsBox = creditsBox;
    this.ebookNo = ebookNo;
    this.ebookNoBox = ebookNoBox;
    this.files = files;
    this.language = language;
    this.languageBox = languageBox;
    this.publication = publication;
    this.publicationBox = publicationBox;
    this.releaseData = releaseData;
    this.releaseDataBox = releaseDataBox;
    this.title = title;
    this.titleBox = titleBox;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStorageGutenbergDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStorageGutenbergDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself, which bind needs. addView
    // below attaches it when requested, and throws NullPointerException there if parent is null.
    View root = inflater.inflate(R.layout.activity_storage_gutenberg_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStorageGutenbergDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first sets id, then breaks on null. With fifteen lookups, the reported id is the
    // first missing one in order: if language_box and title are both absent, the break at
    // language_box fires first and the message names language_box.
    missingId: {
      id = R.id.author;
      // Assigning the generic result to TextView inserts a cast, so a view of another class under
      // R.id.author throws ClassCastException rather than breaking out.
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.author_box;
      LinearLayout authorBox = ViewBindings.findChildViewById(rootView, id);
      if (authorBox == null) {
        break missingId;
      }

      id = R.id.credits;
      TextView credits = ViewBindings.findChildViewById(rootView, id);
      if (credits == null) {
        break missingId;
      }

      id = R.id.credits_box;
      LinearLayout creditsBox = ViewBindings.findChildViewById(rootView, id);
      if (creditsBox == null) {
        break missingId;
      }

      id = R.id.ebook_no;
      TextView ebookNo = ViewBindings.findChildViewById(rootView, id);
      if (ebookNo == null) {
        break missingId;
      }

      id = R.id.ebook_no_box;
      LinearLayout ebookNoBox = ViewBindings.findChildViewById(rootView, id);
      if (ebookNoBox == null) {
        break missingId;
      }

      id = R.id.files;
      // The files list is the only RecyclerView here. It is checked like the text fields and gets
      // no extra setup in bind.
      RecyclerView files = ViewBindings.findChildViewById(rootView, id);
      if (files == null) {
        break missingId;
      }

      id = R.id.language;
      TextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.language_box;
      LinearLayout languageBox = ViewBindings.findChildViewById(rootView, id);
      if (languageBox == null) {
        break missingId;
      }

      id = R.id.publication;
      TextView publication = ViewBindings.findChildViewById(rootView, id);
      if (publication == null) {
        break missingId;
      }

      id = R.id.publication_box;
      LinearLayout publicationBox = ViewBindings.findChildViewById(rootView, id);
      if (publicationBox == null) {
        break missingId;
      }

      id = R.id.release_data;
      TextView releaseData = ViewBindings.findChildViewById(rootView, id);
      if (releaseData == null) {
        break missingId;
      }

      id = R.id.release_data_box;
      LinearLayout releaseDataBox = ViewBindings.findChildViewById(rootView, id);
      if (releaseDataBox == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_box;
      LinearLayout titleBox = ViewBindings.findChildViewById(rootView, id);
      if (titleBox == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a FrameLayout raises ClassCastException
      // only after all fifteen children have been found.
      return new ActivityStorageGutenbergDetailsBinding((FrameLayout) rootView, author, authorBox,
          credits, creditsBox, ebookNo, ebookNoBox, files, language, languageBox, publication,
          publicationBox, releaseData, releaseDataBox, title, titleBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
