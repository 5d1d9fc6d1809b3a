/*
 * Typed request builder for Glide loads in this package. It narrows every chainable option and
 * load method of RequestBuilder so each one returns GlideRequest instead of the base type, which
 * lets calls keep chaining without casts. Each override only delegates to the superclass and casts
 * the result. The cast holds because the superclass hands back either this builder or a clone of
 * it, and a clone keeps its runtime class. GlideRequests.as creates new instances, and the copying
 * constructor moves a builder's state to a new result type.
 */
package com.ralrizo.plugins.baby_daybook_notifications;

import android.annotation.SuppressLint;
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
 * The request builder that will be used to update the request options {@link GlideOptions}.
 */
@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
@SuppressLint("CheckResult")
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    // Copies the state of an existing builder, including its model and options, into a new builder
    // that produces transcodeClass; getDownloadOnlyRequest uses this to switch a request to File
    // results.
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    // Starts an empty builder tied to a request manager; GlideRequests.as calls this for every
    // asBitmap, asDrawable, asGif and load entry point.
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // Keeps this builder's model and settings, switches the result type to File, and applies
        // Glide's shared download-only options on top.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide accepts only multipliers above 0 and at most 1; for example, 0.5 loads at half the
        // target's width and height.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        // These two pool flags choose which of Glide's executor pools run the load; both default
        // to false.
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        // With true, a load whose data is in neither the memory nor the disk cache fails instead
        // of fetching from the source.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        // Chooses what is written to the disk cache, such as original data, transformed results,
        // both or nothing.
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // The placeholder shows while the load is in progress; the drawable and resource-id
        // overloads set the same slot, and the later call wins.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable drawable) {
        // A fallback shows when the model passed to load is null; without one, Glide shows the
        // error drawable in that case.
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Drawable drawable) {
        // The error drawable shows when the load fails; the RequestBuilder overload further down
        // starts a whole second request instead.
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme theme) {
        // Used when the model is a drawable resource id, so theme attributes in that drawable
        // resolve against this theme.
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        // Skipping the memory cache still leaves disk caching under the control of
        // diskCacheStrategy.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Fixes the decoded size instead of measuring the target; override(size) is the same as
        // override(size, size).
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key signature) {
        // The signature joins the cache key, so changing it makes a cached entry for the same
        // model miss.
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores a typed option that decoders and encoders can look up by its key.
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> clazz) {
        // Names the resource class the loaded data should decode to before any transcoding.
        return (GlideRequest<TranscodeType>) super.decode(clazz);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        // Quality from 0 to 100 used when bitmaps are compressed with encodeFormat's format for
        // the cache.
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> frame(long value) {
        // For video models, picks the frame at this time position, in microseconds.
        return (GlideRequest<TranscodeType>) super.frame(value);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) {
        // Requests a bitmap pixel format; Glide treats it as a preference, not a guarantee.
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        // Stops Glide from decoding into hardware bitmaps, which cannot have their pixels read or
        // written by the app.
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> timeout(int timeout) {
        // Timeout in milliseconds, applied by loaders that fetch over HTTP.
        return (GlideRequest<TranscodeType>) super.timeout(timeout);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // Each optional variant below is skipped for resource types with no matching
        // transformation, while the plain variant fails the load in that case.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        // A circle crop cuts the image to a circle that fills the smaller of its two sides.
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transform(
            @NonNull Transformation<Bitmap>... transformations) {
        // Several transformations are applied in the given order as one combined transformation.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @SuppressWarnings({"unchecked", "varargs"})
    @NonNull
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(
            @NonNull Transformation<Bitmap>... transformations) {
        // Forwards to the superclass's deprecated variant; transform with varargs below has the
        // same effect.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalTransform(
            @NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> type,
                                                             @NonNull Transformation<Y> transformation) {
        // Registers a transformation for one resource class only; it is ignored when the decoded
        // resource has a different class.
        return (GlideRequest<TranscodeType>) super.optionalTransform(type, transformation);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> type,
                                                     @NonNull Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(type, transformation);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        // Removes every transformation set so far, including those from default options.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        // Shows the result without any transition animation.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        // Merges the given options into this builder; any option they set replaces the value
        // already here.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transition(
            @NonNull TransitionOptions<?, ? super TranscodeType> options) {
        // Sets the animation that runs when the result replaces the placeholder.
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // listener replaces every listener added before it, while addListener below appends to the
        // list.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> addListener(
            @Nullable RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) {
        // If the main request fails, this second request runs and its result is shown in place of
        // the failure.
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) {
        // The thumbnail request or requests run alongside the main one, and a thumbnail result is
        // shown until the full result arrives.
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @SuppressWarnings({"varargs", "unchecked"})
    @SafeVarargs
    @NonNull
    @Override
    public final GlideRequest<TranscodeType> thumbnail(
            @Nullable RequestBuilder<TranscodeType>... builders) {
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail(float multiplier) {
        // Loads the same model at the given fraction of the target size as a thumbnail, for
        // example 0.1 for one tenth.
        return (GlideRequest<TranscodeType>) super.thumbnail(multiplier);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // Each load overload records its model; nothing starts until the builder is passed to into
        // or submit.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    @SuppressWarnings("deprecation")
    public GlideRequest<TranscodeType> load(
            @RawRes @DrawableRes @Nullable Integer resourceId) {
        // Accepts a drawable or raw resource id from the app's resources as the model.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        // Forwards to the superclass's deprecated URL overload; passing the URL as a string
        // reaches the same loader.
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // Loads from bytes already held in memory instead of from a source address.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * @see #apply(BaseRequestOptions)
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Returns a separate copy, so changing options on it leaves this builder unchanged.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
