/*
 * Wraps the settings screen's layout, R.layout.fragment_setting, in an object whose final fields
 * hold typed references to 48 of its views plus the root. The two inflate overloads inflate the
 * layout, optionally attach it to a parent, and then pass the root to bind. bind finds each
 * required view by id under that root and either returns a new binding or throws, naming the first
 * id it could not find. Fields are set only by the private constructor, so instances come only
 * from inflate or bind, and none of them changes after creation. getRoot hands back the root
 * ConstraintLayout that bind received.
 */
package com.drabelix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelix.reader.R;
import com.drabelix.reader.component.view.progress.SyncProgress;
import com.drabelix.reader.component.view.radioGroup.GridRadioGroup;
import com.drabelix.reader.component.view.shadow.FixShadowLayout;
import com.github.chengang.library.TickView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.lihang.ShadowLayout;

/**
 * Implements ViewBinding, whose one required member is getRoot; the public view fields are read
 * directly by callers rather than through getters.
 */
public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it is given to ConstraintLayout only after all
   * lookups succeed, so a root of another type fails there with ClassCastException, not with the
   * missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountAvatar;

  @NonNull
  public final FixShadowLayout accountContainer;

  @NonNull
  public final TextView accountManage;

  @NonNull
  public final TextView accountNickName;

  /**
   * This and the three other btn-prefixed MaterialRadioButton fields are each looked up on their
   * own, so bind needs all four present even though they share one widget type.
   */
  @NonNull
  public final MaterialRadioButton btnBaidu;

  @NonNull
  public final TextView btnCacheClean;

  @NonNull
  public final MaterialRadioButton btnNone;

  @NonNull
  public final MaterialRadioButton btnS3;

  @NonNull
  public final MaterialRadioButton btnWebdav;

  @NonNull
  public final FixShadowLayout cacheFragmentContainer;

  /**
   * Typed with TickView from the chengang library, so the layout must declare that exact class (or
   * a subclass) at clean_success_tick for the cast in bind to hold.
   */
  @NonNull
  public final TickView cleanSuccessTick;

  @NonNull
  public final TextView contactUsEmail;

  @NonNull
  public final TextView contactUsQq;

  @NonNull
  public final TextView contactUsTitle;

  @NonNull
  public final TextView dictionaryManage;

  @NonNull
  public final TextView dictionaryUseBuildIn;

  @NonNull
  public final Switch dictionaryUseBuildInSwitch;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final TextView fileCacheTitle;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final TextView filing;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final ImageView qqIcon;

  @NonNull
  public final TextView readStatistics;

  @NonNull
  public final Switch showFileFormatSwitch;

  @NonNull
  public final TextView showFileFormatTitle;

  @NonNull
  public final Switch showRssSwitch;

  @NonNull
  public final TextView showRssTitle;

  @NonNull
  public final Switch showStorageSwitch;

  @NonNull
  public final TextView showStorageTitle;

  /**
   * A ConstraintLayout nested inside the root, distinct from rootView; it is found by id like any
   * other child, not taken from bind's argument.
   */
  @NonNull
  public final ConstraintLayout syncBar;

  /**
   * Uses the lihang ShadowLayout, while accountContainer and cacheFragmentContainer use the app's
   * own FixShadowLayout; the layout must match each declared type exactly at its id.
   */
  @NonNull
  public final ShadowLayout syncBtn;

  @NonNull
  public final FrameLayout syncFragmentContainer;

  @NonNull
  public final SyncProgress syncProgress;

  /**
   * This and the other two GridRadioGroup fields use the app's own radio group class; bind checks
   * only that a view of this type exists at the id, not which buttons it contains.
   */
  @NonNull
  public final GridRadioGroup syncStrategyGroup;

  @NonNull
  public final TextView syncStrategyTitle;

  @NonNull
  public final TextView syncTip;

  @NonNull
  public final MaterialRadioButton themeDark;

  @NonNull
  public final MaterialRadioButton themeFollowSystem;

  @NonNull
  public final MaterialRadioButton themeLight;

  @NonNull
  public final GridRadioGroup themeModeGroup;

  @NonNull
  public final TextView themeModeTitle;

  @NonNull
  public final TextView userPact;

  @NonNull
  public final MaterialRadioButton volumeKeyControlFlingScroll;

  @NonNull
  public final GridRadioGroup volumeKeyControlModeGroup;

  @NonNull
  public final TextView volumeKeyControlModeTitle;

  @NonNull
  public final MaterialRadioButton volumeKeyControlNone;

  @NonNull
  public final MaterialRadioButton volumeKeyControlScroll;

  private FragmentSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountAvatar, @NonNull FixShadowLayout accountContainer,
      @NonNull TextView accountManage, @NonNull TextView accountNickName,
      @NonNull MaterialRadioButton btnBaidu, @NonNull TextView btnCacheClean,
      @NonNull MaterialRadioButton btnNone, @NonNull MaterialRadioButton btnS3,
      @NonNull MaterialRadioButton btnWebdav, @NonNull FixShadowLayout cacheFragmentContainer,
      @NonNull TickView cleanSuccessTick, @NonNull TextView contactUsEmail,
      @NonNull TextView contactUsQq, @NonNull TextView contactUsTitle,
      @NonNull TextView dictionaryManage, @NonNull TextView dictionaryUseBuildIn,
      @NonNull Switch dictionaryUseBuildInSwitch, @NonNull ImageView emailIcon,
      @NonNull TextView fileCacheTitle, @NonNull TextView fileSize, @NonNull TextView filing,
      @NonNull TextView privacyPolicy, @NonNull ImageView qqIcon, @NonNull TextView readStatistics,
      @NonNull Switch showFileFormatSwitch, @NonNull TextView showFileFormatTitle,
      @NonNull Switch showRssSwitch, @NonNull TextView showRssTitle,
      @NonNull Switch showStorageSwitch, @NonNull TextView showStorageTitle,
      @NonNull ConstraintLayout syncBar, @NonNull ShadowLayout syncBtn,
      @NonNull FrameLayout syncFragmentContainer, @NonNull SyncProgress syncProgress,
      @NonNull GridRadioGroup syncStrategyGroup, @NonNull TextView syncStrategyTitle,
      @NonNull TextView syncTip, @NonNull MaterialRadioButton themeDark,
      @NonNull MaterialRadioButton themeFollowSystem, @NonNull MaterialRadioButton themeLight,
      @NonNull GridRadioGroup themeModeGroup, @NonNull TextView themeModeTitle,
      @NonNull TextView userPact, @NonNull MaterialRadioButton volumeKeyControlFlingScroll,
      @NonNull GridRadioGroup volumeKeyControlModeGroup,
      @NonNull TextView volumeKeyControlModeTitle, @NonNull MaterialRadioButton volumeKeyControlNone,
      @NonNull MaterialRadioButton volumeKeyControlScroll) {
    // Plain field copies with no checks of their own; the non-null guarantee comes entirely from
    // the lookups in bind.
    this.rootView = rootView;
    this.accountAvatar = accountAvatar;
    this.accountContainer = accountContainer;
    this.accountManage = accountManage;
    this.accountNickName = accountNickName;
    this.btnBaidu = btnBaidu;
    this.btnCacheClean = btnCacheClean;
    this.btnNone = btnNone;
    this.btnS3 = btnS3;
    this.btnWebdav = btnWebdav;
    this.cacheFragmentContainer = cacheFragmentContainer;
    this.cleanSuccessTick = cleanSuccessTick;
    this.contactUsEmail = contactUsEmail;
    this.contactUsQq = contactUsQq;
    this.contactUsTitle = contactUsTitle;
    this.dictionaryManage = dictionaryManage;
    this.dictionaryUseBuildIn = dictionaryUseBuildIn;
    this.dictionaryUseBuildInSwitch = dictionaryUseBuildInSwitch;
    this.emailIcon = emailIcon;
    this.fileCacheTitle = fileCacheTitle;
    this.fileSize = fileSize;
    this.filing = filing;
    this.privacyPolicy = privacyPolicy;
    this.qqIcon = qqIcon;
    this.readStatistics = readStatistics;
    this.showFileFormatSwitch = showFileFormatSwitch;
    this.showFileFormatTitle = showFileFormatTitle;
    this.showRssSwitch = showRssSwitch;
    this.showRssTitle = showRssTitle;
    this.showStorageSwitch = showStorageSwitch;
    this.showStorageTitle = showStorageTitle;
    this.syncBar = syncBar;
    this.syncBtn = syncBtn;
    this.syncFragmentContainer = syncFragmentContainer;
    this.syncProgress = syncProgress;
    this.syncStrategyGroup = syncStrategyGroup;
    this.syncStrategyTitle = syncStrategyTitle;
    this.syncTip = syncTip;
    this.themeDark = themeDark;
    this.themeFollowSystem = themeFollowSystem;
    this.themeLight = themeLight;
    this.themeModeGroup = themeModeGroup;
    this.themeModeTitle = themeModeTitle;
    this.userPact = userPact;
    this.volumeKeyControlFlingScroll = volumeKeyControlFlingScroll;
    this.volumeKeyControlModeGroup = volumeKeyControlModeGroup;
    this.volumeKeyControlModeTitle = volumeKeyControlModeTitle;
    this.volumeKeyControlNone = volumeKeyControlNone;
    this.volumeKeyControlScroll = volumeKeyControlScroll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object bind was given, which for the inflate paths is the view
    // LayoutInflater produced, whether or not it was added to a parent.
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_* attributes get no LayoutParams from a
    // parent, and the view is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so LayoutInflater returns the layout's own root rather
    // than parent; when parent is non-null its generateLayoutParams still turns the root's
    // layout_* attributes into LayoutParams.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // attachToParent true requires a non-null parent: with null, the addView call throws
    // NullPointerException, so the nullable parent is only usable together with false.
    if (attachToParent) {
      // Attachment happens before bind runs, so if bind throws, the view stays in parent.
      parent.addView(root);
    }
    // bind gets the inflated root, not parent, so every lookup searches only this layout's own
    // subtree.
    return bind(root);
  }

  /**
   * Builds a binding from a tree that was already inflated elsewhere, as well as serving both
   * inflate paths. Each findChildViewById call is generic, and its result is cast to the local
   * variable's type at assignment. A view that has the right id but an unrelated class therefore
   * throws ClassCastException on that line instead of yielding null and reaching the missing-view
   * error.
   */
  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out
    // with its id so the error below can name it.
    int id;
    // The labelled block gives each failed check one exit to the throw that follows it; a
    // successful pass can never fall out of the block, because the block ends in a return.
    missingId: {
      // id is reassigned before every lookup, so at a break it holds exactly the id that failed.
      // For example, if account_avatar is present but account_container is absent, control leaves
      // the block with id equal to R.id.account_container.
      id = R.id.account_avatar;
      ImageView accountAvatar = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatar == null) {
        break missingId;
      }

      id = R.id.account_container;
      FixShadowLayout accountContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountContainer == null) {
        break missingId;
      }

      id = R.id.account_manage;
      TextView accountManage = ViewBindings.findChildViewById(rootView, id);
      if (accountManage == null) {
        break missingId;
      }

      id = R.id.account_nick_name;
      TextView accountNickName = ViewBindings.findChildViewById(rootView, id);
      if (accountNickName == null) {
        break missingId;
      }

      id = R.id.btn_baidu;
      MaterialRadioButton btnBaidu = ViewBindings.findChildViewById(rootView, id);
      if (btnBaidu == null) {
        break missingId;
      }

      id = R.id.btn_cache_clean;
      TextView btnCacheClean = ViewBindings.findChildViewById(rootView, id);
      if (btnCacheClean == null) {
        break missingId;
      }

      id = R.id.btn_none;
      MaterialRadioButton btnNone = ViewBindings.findChildViewById(rootView, id);
      if (btnNone == null) {
        break missingId;
      }

      id = R.id.btn_s3;
      MaterialRadioButton btnS3 = ViewBindings.findChildViewById(rootView, id);
      if (btnS3 == null) {
        break missingId;
      }

      id = R.id.btn_webdav;
      MaterialRadioButton btnWebdav = ViewBindings.findChildViewById(rootView, id);
      if (btnWebdav == null) {
        break missingId;
      }

      id = R.id.cache_fragment_container;
      FixShadowLayout cacheFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cacheFragmentContainer == null) {
        break missingId;
      }

      // The generic lookup here yields a TickView, so a plain View or ImageView at
      // clean_success_tick would throw ClassCastException rather than break out.
      id = R.id.clean_success_tick;
      TickView cleanSuccessTick = ViewBindings.findChildViewById(rootView, id);
      if (cleanSuccessTick == null) {
        break missingId;
      }

      id = R.id.contact_us_email;
      TextView contactUsEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactUsEmail == null) {
        break missingId;
      }

      id = R.id.contact_us_qq;
      TextView contactUsQq = ViewBindings.findChildViewById(rootView, id);
      if (contactUsQq == null) {
        break missingId;
      }

      id = R.id.contact_us_title;
      TextView contactUsTitle = ViewBindings.findChildViewById(rootView, id);
      if (contactUsTitle == null) {
        break missingId;
      }

      id = R.id.dictionary_manage;
      TextView dictionaryManage = ViewBindings.findChildViewById(rootView, id);
      if (dictionaryManage == null) {
        break missingId;
      }

      id = R.id.dictionary_use_build_in;
      TextView dictionaryUseBuildIn = ViewBindings.findChildViewById(rootView, id);
      if (dictionaryUseBuildIn == null) {
        break missingId;
      }

      // Switch here is the platform android.widget.Switch; a SwitchCompat or material switch at
      // this id would only pass the cast if it subclasses that type.
      id = R.id.dictionary_use_build_in_switch;
      Switch dictionaryUseBuildInSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dictionaryUseBuildInSwitch == null) {
        break missingId;
      }

      id = R.id.email_icon;
      ImageView emailIcon = ViewBindings.findChildViewById(rootView, id);
      if (emailIcon == null) {
        break missingId;
      }

      id = R.id.file_cache_title;
      TextView fileCacheTitle = ViewBindings.findChildViewById(rootView, id);
      if (fileCacheTitle == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.filing;
      TextView filing = ViewBindings.findChildViewById(rootView, id);
      if (filing == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.qq_icon;
      ImageView qqIcon = ViewBindings.findChildViewById(rootView, id);
      if (qqIcon == null) {
        break missingId;
      }

      id = R.id.read_statistics;
      TextView readStatistics = ViewBindings.findChildViewById(rootView, id);
      if (readStatistics == null) {
        break missingId;
      }

      id = R.id.show_file_format_switch;
      Switch showFileFormatSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showFileFormatSwitch == null) {
        break missingId;
      }

      id = R.id.show_file_format_title;
      TextView showFileFormatTitle = ViewBindings.findChildViewById(rootView, id);
      if (showFileFormatTitle == null) {
        break missingId;
      }

      id = R.id.show_rss_switch;
      Switch showRssSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showRssSwitch == null) {
        break missingId;
      }

      id = R.id.show_rss_title;
      TextView showRssTitle = ViewBindings.findChildViewById(rootView, id);
      if (showRssTitle == null) {
        break missingId;
      }

      id = R.id.show_storage_switch;
      Switch showStorageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showStorageSwitch == null) {
        break missingId;
      }

      id = R.id.show_storage_title;
      TextView showStorageTitle = ViewBindings.findChildViewById(rootView, id);
      if (showStorageTitle == null) {
        break missingId;
      }

      // This nested ConstraintLayout is searched for like any child. If its id were ever put on
      // the root itself instead, the lookup would not return the root and the check would break
      // out.
      id = R.id.sync_bar;
      ConstraintLayout syncBar = ViewBindings.findChildViewById(rootView, id);
      if (syncBar == null) {
        break missingId;
      }

      id = R.id.sync_btn;
      ShadowLayout syncBtn = ViewBindings.findChildViewById(rootView, id);
      if (syncBtn == null) {
        break missingId;
      }

      id = R.id.sync_fragment_container;
      FrameLayout syncFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncFragmentContainer == null) {
        break missingId;
      }

      // SyncProgress is an app class from component.view.progress; like the other custom types, it
      // must be what the layout declares at sync_progress.
      id = R.id.sync_progress;
      SyncProgress syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.sync_strategy_group;
      GridRadioGroup syncStrategyGroup = ViewBindings.findChildViewById(rootView, id);
      if (syncStrategyGroup == null) {
        break missingId;
      }

      id = R.id.sync_strategy_title;
      TextView syncStrategyTitle = ViewBindings.findChildViewById(rootView, id);
      if (syncStrategyTitle == null) {
        break missingId;
      }

      id = R.id.sync_tip;
      TextView syncTip = ViewBindings.findChildViewById(rootView, id);
      if (syncTip == null) {
        break missingId;
      }

      id = R.id.theme_dark;
      MaterialRadioButton themeDark = ViewBindings.findChildViewById(rootView, id);
      if (themeDark == null) {
        break missingId;
      }

      id = R.id.theme_follow_system;
      MaterialRadioButton themeFollowSystem = ViewBindings.findChildViewById(rootView, id);
      if (themeFollowSystem == null) {
        break missingId;
      }

      id = R.id.theme_light;
      MaterialRadioButton themeLight = ViewBindings.findChildViewById(rootView, id);
      if (themeLight == null) {
        break missingId;
      }

      id = R.id.theme_mode_group;
      GridRadioGroup themeModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeModeGroup == null) {
        break missingId;
      }

      id = R.id.theme_mode_title;
      TextView themeModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (themeModeTitle == null) {
        break missingId;
      }

      id = R.id.user_pact;
      TextView userPact = ViewBindings.findChildViewById(rootView, id);
      if (userPact == null) {
        break missingId;
      }

      // The three volume_key_control radio buttons are fetched separately from
      // volume_key_control_mode_group, so removing any one of them from the layout makes bind fail
      // even if the group remains.
      id = R.id.volume_key_control_fling_scroll;
      MaterialRadioButton volumeKeyControlFlingScroll = ViewBindings.findChildViewById(rootView, id);
      if (volumeKeyControlFlingScroll == null) {
        break missingId;
      }

      id = R.id.volume_key_control_mode_group;
      GridRadioGroup volumeKeyControlModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (volumeKeyControlModeGroup == null) {
        break missingId;
      }

      id = R.id.volume_key_control_mode_title;
      TextView volumeKeyControlModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (volumeKeyControlModeTitle == null) {
        break missingId;
      }

      id = R.id.volume_key_control_none;
      MaterialRadioButton volumeKeyControlNone = ViewBindings.findChildViewById(rootView, id);
      if (volumeKeyControlNone == null) {
        break missingId;
      }

      // Last of the 48 lookups; the constructor call below runs only after all of them have
      // returned non-null.
      id = R.id.volume_key_control_scroll;
      MaterialRadioButton volumeKeyControlScroll = ViewBindings.findChildViewById(rootView, id);
      if (volumeKeyControlScroll == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The root cast is the only type
      // check on rootView itself, and it happens here, after all children were found.
      return new FragmentSettingBinding((ConstraintLayout) rootView, accountAvatar,
          accountContainer, accountManage, accountNickName, btnBaidu, btnCacheClean, btnNone, btnS3,
          btnWebdav, cacheFragmentContainer, cleanSuccessTick, contactUsEmail, contactUsQq,
          contactUsTitle, dictionaryManage, dictionaryUseBuildIn, dictionaryUseBuildInSwitch,
          emailIcon, fileCacheTitle, fileSize, filing, privacyPolicy, qqIcon, readStatistics,
          showFileFormatSwitch, showFileFormatTitle, showRssSwitch, showRssTitle, showStorageSwitch,
          showStorageTitle, syncBar, syncBtn, syncFragmentContainer, syncProgress, syncStrategyGroup,
          syncStrategyTitle, syncTip, themeDark, themeFollowSystem, themeLight, themeModeGroup,
          themeModeTitle, userPact, volumeKeyControlFlingScroll, volumeKeyControlModeGroup,
          volumeKeyControlModeTitle, volumeKeyControlNone, volumeKeyControlScroll);
    }
    // Only the id of the first missing view is reported, following the lookup order above. Any
    // later missing ids stay hidden until this one is restored. getResourceName returns the
    // "package:type/entry" form, e.g. "com.drabelix.reader:id/sync_btn" when the sync button is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException, not a checked exception, so callers such as inflate pass the
    // failure on without declaring it; the message is the fixed prefix followed by the resource
    // name computed above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
