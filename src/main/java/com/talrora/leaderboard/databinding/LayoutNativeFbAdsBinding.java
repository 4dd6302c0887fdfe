/*
 * Gives typed access to each view of the layout_native_fb_ads layout: a NativeAdLayout root that
 * holds the icon, title, sponsored label, ad-choices container, media, social context, body and
 * call-to-action views. The static inflate overloads build the view tree from that layout
 * resource, while bind wraps a view already inflated from it. The overloads without a component
 * argument fill in DataBindingUtil's default component. A subclass must look up each view and pass
 * it to the protected constructor, which stores them in final fields.
 */
package com.talrora.leaderboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.talrora.leaderboard.R;

public abstract class LayoutNativeFbAdsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout adChoicesContainer;

  /**
   * Root of the layout; the subclass reads it from binding slot 0, the one slot its id table does
   * not list.
   */
  @NonNull
  public final NativeAdLayout adUnit;

  @NonNull
  public final LinearLayout llBodyContent;

  @NonNull
  public final TextView nativeAdBody;

  @NonNull
  public final TextView nativeAdCallToAction;

  @NonNull
  public final AdIconView nativeAdIcon;

  @NonNull
  public final MediaView nativeAdMedia;

  @NonNull
  public final TextView nativeAdSocialContext;

  @NonNull
  public final TextView nativeAdTitle;

  @NonNull
  public final TextView sponsoredLabel;

  /**
   * Every view argument must already exist in the inflated tree; each field is set once here, and
   * _localFieldCount passes up unchanged (the subclass passes 0, as this layout observes no
   * fields).
   */
  protected LayoutNativeFbAdsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout adChoicesContainer, NativeAdLayout adUnit, LinearLayout llBodyContent,
      TextView nativeAdBody, TextView nativeAdCallToAction, AdIconView nativeAdIcon,
      MediaView nativeAdMedia, TextView nativeAdSocialContext, TextView nativeAdTitle,
      TextView sponsoredLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adChoicesContainer = adChoicesContainer;
    this.adUnit = adUnit;
    this.llBodyContent = llBodyContent;
    this.nativeAdBody = nativeAdBody;
    this.nativeAdCallToAction = nativeAdCallToAction;
    this.nativeAdIcon = nativeAdIcon;
    this.nativeAdMedia = nativeAdMedia;
    this.nativeAdSocialContext = nativeAdSocialContext;
    this.nativeAdTitle = nativeAdTitle;
    this.sponsoredLabel = sponsoredLabel;
  }

  @NonNull
  public static LayoutNativeFbAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new tree is added to root; otherwise root, if given, only
    // supplies layout parameters for it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNativeFbAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutNativeFbAdsBinding>inflateInternal(inflater, R.layout.layout_native_fb_ads, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutNativeFbAdsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the returned root has no container layout parameters
    // until it is added to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutNativeFbAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutNativeFbAdsBinding>inflateInternal(inflater, R.layout.layout_native_fb_ads, null, false, component);
  }

  public static LayoutNativeFbAdsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutNativeFbAdsBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for a view inflated from this layout resource and casts it to
    // this type, so view must be that layout's root.
    return (LayoutNativeFbAdsBinding)bind(component, view, R.layout.layout_native_fb_ads);
  }
}
