/*
 * Binds the item_article layout, exposing three TextViews and a Material ShapeableImageView found
 * under fixed IDs beneath a ConstraintLayout root. Both inflate methods funnel into bind. bind
 * resolves article_author, article_image, article_pub_date and article_title in that order and
 * stops at the first absent one with a NullPointerException. When all four are found, they are
 * wrapped in a binding whose fields never change.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemArticleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field is final and assigned once by the private constructor, which only bind calls after
   * checking every view.
   */
  @NonNull
  public final TextView articleAuthor;

  @NonNull
  public final ShapeableImageView articleImage;

  @NonNull
  public final TextView articlePubDate;

  @NonNull
  public final TextView articleTitle;

  private ItemArticleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView articleAuthor,
      @NonNull ShapeableImageView articleImage, @NonNull TextView articlePubDate,
      @NonNull TextView articleTitle) {
    this.rootView = rootView;
    this.articleAuthor = articleAuthor;
    this.articleImage = articleImage;
    this.articlePubDate = articlePubDate;
    this.articleTitle = articleTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArticleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attachToRoot is false, so the inflater returns the
    // item root, and addView attaches it only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArticleBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one ends in the exception below.
    int id;
    missingId: {
      id = R.id.article_author;
      TextView articleAuthor = ViewBindings.findChildViewById(rootView, id);
      if (articleAuthor == null) {
        break missingId;
      }

      id = R.id.article_image;
      // Assigning to ShapeableImageView casts the lookup result, so a view of another class under
      // article_image throws ClassCastException instead of a missing-view error.
      ShapeableImageView articleImage = ViewBindings.findChildViewById(rootView, id);
      if (articleImage == null) {
        break missingId;
      }

      id = R.id.article_pub_date;
      TextView articlePubDate = ViewBindings.findChildViewById(rootView, id);
      if (articlePubDate == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      return new ItemArticleBinding((ConstraintLayout) rootView, articleAuthor, articleImage,
          articlePubDate, articleTitle);
    }
    // For example, an absent article_title produces "Missing required view with ID:
    // com.drabelix.reader:id/article_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
