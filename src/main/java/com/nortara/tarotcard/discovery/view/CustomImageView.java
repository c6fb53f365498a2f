/*
 * Shows a placeholder, then downloads a remote image through Universal Image Loader and swaps it
 * in. When enabled, a blurred copy of a bitmap cached under a key is shown first. The view sizes
 * its height from its width by a ratio, capped at a maximum height. remoteUrl and listener hold
 * the latest request, and loadedUrl holds the last completed download. Callbacks check these
 * fields so that an outdated result neither covers the current image nor reaches a replaced
 * listener.
 */
package com.nortara.tarotcard.discovery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nortara.tarotcard.AppResources;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.discovery.BitmapCache;
import com.nortara.tarotcard.util.BitmapDecoder;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.DimenUtils;

public class CustomImageView extends AppCompatImageView {
    /**
     * onLoaded, onLoadFailed and onBlurred fire only while this listener is still the one from the
     * latest request; onProgress goes to whatever listener was passed with the request.
     */
    public interface ImageLoadListener {
        void onLoaded(Bitmap bitmap);
        void onLoadFailed();
        void onProgress(int progress);
        void onBlurred();
    }

    private String remoteUrl;
    private ImageLoadListener listener;
    private float ratio;
    private int maxHeightPx;
    private DisplayImageOptions displayOptions;
    /**
     * Set on every completed download, even a superseded one. It stops a late blurred preview from
     * covering the real image, and it limits the fade-in to the first image this view ever
     * completes.
     */
    private String loadedUrl;
    private boolean cacheAfterDownload = false;
    private boolean useCacheBlurBitmap = false;
    private ScaleType defaultScaleType = ScaleType.CENTER_CROP;

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context,attrs);
    }

    /**
     * Null attributes fall through to readAttributes, so ratio and maximum height take their
     * defaults.
     */
    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context,AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AppResources.ShareBannerStyleable.CustomImageView);
        // With the default ratio of 2, the height is half the width.
        ratio = typedArray.getFloat(0,2);
        typedArray.recycle();
        // Integer math gives three quarters of the screen width; a 1080 px screen yields 810.
        maxHeightPx = AppUtils.getScreenWidth(getContext()) * 3 / 4;
        displayOptions = getImageDisplayOptions();
        applyDefaultStyle();
    }

    /**
     * Placeholder state, used at construction and whenever a different url is requested. Only the
     * preview or load results switch to defaultScaleType and clear the background.
     */
    private void applyDefaultStyle() {
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        setBackgroundColor(ContextCompat.getColor(getContext(),R.color.di));
        setImageResource(R.drawable.lt);
    }

    /**
     * Records a url without loading it. A later load of the same url then skips the placeholder
     * reset and the blurred preview.
     */
    public void setRemoteUrl(String src) {
        remoteUrl = src;
    }

    /**
     * No cache key, so nothing is stored after download, since the isEmpty check on the key fails.
     */
    public void setImageRemote(final String url) {
        loadImage(url, null);
    }

    public void loadImage(final String url, final ImageLoadListener imageListener) {
        loadImageWithCache(url,null,imageListener);
    }

    public void loadImageWithCache(final String url,final String cacheKey, final ImageLoadListener imageListener) {
        // Read before remoteUrl changes, so the preview decision and the later fade-in check see
        // the same value.
        final Bitmap cachedBitmap = BitmapCache.get(cacheKey);
        if(!TextUtils.equals(remoteUrl,url)) {
            applyDefaultStyle();
            // The Handler binds to the calling thread's Looper, so this must run on a thread with
            // one, such as the main thread; the blur result is posted back there.
            final Handler handler = new Handler();
            if(useCacheBlurBitmap && cachedBitmap != null) {
                // show a blurred copy of the cached bitmap while the real image downloads
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapDecoder.blur(cachedBitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skip the blurred preview if another url has been requested
                                // since, or the real image for this url has already been shown.
                                if(TextUtils.equals(remoteUrl,url) && (loadedUrl == null || !TextUtils.equals(loadedUrl,url))) {
                                    setScaleType(defaultScaleType);
                                    setBackground(null);
                                    setImageBitmap(bitmap);
                                    if(imageListener != null && imageListener == listener) {
                                        imageListener.onBlurred();
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }
        // Assigned before the request starts, so every callback compares against the newest url
        // and listener.
        remoteUrl = url;
        listener = imageListener;
        // The request is issued even when the url is unchanged. A null ImageSize passes no target
        // size.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, (com.nostra13.universalimageloader.core.assist.ImageSize) null, displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if(imageListener != null && imageListener == listener) {
                    imageListener.onLoadFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A superseded request must not replace the current image, but its listener check
                // below is separate.
                if(TextUtils.equals(remoteUrl,url)) {
                    setScaleType(defaultScaleType);
                    setBackground(null);
                    setImageBitmap(loadedImage);
                    // With a null or empty key, nothing is stored.
                    if(cacheAfterDownload && !TextUtils.isEmpty(cacheKey)) {
                        BitmapCache.put(cacheKey,loadedImage);
                    }
                }
                if(imageListener != null && imageListener == listener) {
                    imageListener.onLoaded(loadedImage);
                }
                // Fades in only the first completed image, and only when no blurred preview was
                // attempted, since a preview already replaced the placeholder.
                if(TextUtils.isEmpty(loadedUrl) && (!useCacheBlurBitmap || cachedBitmap == null)) {
                    DimenUtils.fadeIn(CustomImageView.this,350,0,null);
                }
                loadedUrl = url;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancellation is reported to the listener as a failure.
                if(imageListener != null && imageListener == listener) {
                    imageListener.onLoadFailed();
                }
            }
        }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, final int current, final int total) {
                if(imageListener != null) {
                    // Integer percentage: 512 of 2048 bytes gives 25, and fractions round down.
                    imageListener.onProgress(current * 100 / total);
                }
            }
        });
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // invalidate only redraws; the new ratio takes effect at the next measure pass.
        invalidate();
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        maxHeightPx = maxHeight;
        invalidate();
    }

    public void setCacheAfterDownload(boolean cacheAfterDownload) {
        this.cacheAfterDownload = cacheAfterDownload;
    }

    /**
     * Takes effect only when the key hits BitmapCache and the requested url differs from
     * remoteUrl.
     */
    public void setUseCacheBlurBitmap(boolean blur) {
        this.useCacheBlurBitmap = blur;
    }

    /**
     * Applied to the preview and the loaded image; the placeholder keeps FIT_CENTER.
     */
    public void setDefaultScaleType(ScaleType scaleType) {
        defaultScaleType = scaleType;
    }

    /**
     * Caches in memory and on disk and applies EXIF rotation. RGB_565 stores 2 bytes per pixel
     * instead of 4 and drops alpha.
     */
    private DisplayImageOptions getImageDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // with an exact width, height follows the ratio, capped at the max height
        if(View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 with ratio 2 gives 540. Ratio 1 gives 1080, which the
            // default cap on a 1080 px screen cuts to 810. A ratio of 0 gives Infinity, which the
            // cast turns into Integer.MAX_VALUE, so the cap wins.
            int height = (int) (widthSize / ratio);
            height = Math.min(height,maxHeightPx);
            int measureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, measureSpec);
        } else {
            // Without an exact width, neither the ratio nor the cap applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
