/*
 * Extends Glide's RequestBuilder so that each option call in a load chain returns a GlideRequest,
 * and later calls in the same chain still resolve to this class. Each override forwards to the
 * parent method and casts the result. No state is added, so the options, model and listeners all
 * live in the parent. Instances come from GlideRequests.as through the second constructor, or from
 * the copying constructor when a request changes its result type, as the download-only path does.
 */
package com.talrora.leaderboard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * A {@link RequestBuilder} for use with a {@link RequestManager} whose option methods return
 * {@link GlideRequest} for chaining.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable{
  /**
   * Copies the options and model of other into a request that produces transcodeClass results.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
      Context context) {
    // Starts an empty request tied to requestManager; in this document GlideRequests.as is its
    // caller.
    super(glide, requestManager, transcodeClass, context);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  protected GlideRequest<File> getDownloadOnlyRequest() {
    // Copies this request into one that yields File, then applies the parent's
    // DOWNLOAD_ONLY_OPTIONS so the result is a file, not a decoded image.
    return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    // The overrides below all follow this shape: call the parent, then cast. The generic part of
    // the cast is unchecked, and the class part relies on the parent returning this object or a
    // copy of the same class; a plain RequestBuilder would throw ClassCastException here.
    return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
    // With flag true the load uses only cached data and fails instead of fetching the source.
    return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
    // The placeholder is shown in the target while the load is running.
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
    // The fallback is shown when the model given to load is null, while error is shown when a load
    // fails.
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> override(int width, int height) {
    // Fixes the size to load in pixels instead of measuring the target view.
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> override(int size) {
    // Uses size for both sides, so override(200) is the same as override(200, 200).
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
    // The signature joins the cache key, so changing it makes earlier cached results for the same
    // model miss.
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) {
    // The generic Y ties the value's type to the option's type, so a mismatched pair does not
    // compile.
    return (GlideRequest<TranscodeType>) super.set(option, y);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
    return (GlideRequest<TranscodeType>) super.decode(clazz);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat compressFormat) {
    return (GlideRequest<TranscodeType>) super.encodeFormat(compressFormat);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> encodeQuality(int i) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(i);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    // The time is in microseconds, so 1000000 asks for the video frame one second in.
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> timeout(int timeoutMillis) {
    return (GlideRequest<TranscodeType>) super.timeout(timeoutMillis);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    // The optional forms skip resource types that have no matching transformation, while the plain
    // forms such as centerCrop below fail for them.
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> transform(
      @NonNull Transformation<Bitmap>... transformations) {
    // The transformations run in the order given, each on the output of the previous one.
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "deprecation"})
  @Deprecated
  public GlideRequest<TranscodeType> transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass,
      @NonNull Transformation<Y> transformation) {
    // Registers the transformation only for resources of class Y.
    return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> dontTransform() {
    // Removes every transformation set earlier in this chain.
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
    // Merges o into this request's options; values set in o replace those already set.
    return (GlideRequest<TranscodeType>) super.apply(o);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> transition(
      @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    // The options must accept TranscodeType or a supertype of it, so Drawable transition options
    // fit a Drawable request.
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
    // Replaces any listeners added earlier with this one alone.
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
    // Adds a listener alongside those already set, unlike listener above.
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
    // The error request starts only when this request fails, and its result goes to the same
    // target.
    return (GlideRequest<TranscodeType>) super.error(requestBuilder);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilder);
  }

  @NonNull
  @Override
  @SafeVarargs
  @SuppressWarnings({"unchecked", "varargs"})
  public final GlideRequest<TranscodeType> thumbnail(
      @Nullable RequestBuilder<TranscodeType>... requestBuilders) {
    // Java allows @SafeVarargs only on final, static or private methods, which is why this form is
    // final and can't be overridden.
    return (GlideRequest<TranscodeType>) super.thumbnail(requestBuilders);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // The multiplier is a fraction of the target size: 0.25f loads a quarter-size copy, shown
    // until the full load ends.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> load(@Nullable Object model) {
    // Each load overload records the model this request will fetch; a null model leads to the
    // fallback or error drawable once the request starts.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> load(@Nullable String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> load(@Nullable File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "CheckResult"})
  public GlideRequest<TranscodeType> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
    // The Integer names a drawable or raw resource of the app.
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  @SuppressWarnings("deprecation")
  @NonNull
  @CheckResult
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(@Nullable URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
    // The bytes are treated as encoded image data.
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked"})
  public GlideRequest<TranscodeType> clone() {
    // Object.clone keeps the runtime class, so the cast holds; the copy lets one base request seed
    // several chains without them sharing later option changes.
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
