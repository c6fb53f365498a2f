/*
 * Reads spread definitions from the asset spread/spread.json and renders each spread's card layout
 * into PNG files under a cache directory. loadSpreads parses the asset synchronously. preload runs
 * a worker thread that writes a small thumbnail for each spread and, for styles not divisible by
 * 23, a full-size image. It stores the paths on the Spread objects and then posts the callback to
 * the main looper. cancelPreload interrupts that worker and removes the thumbnails of its spreads.
 * Both image methods return an existing file without rendering, so each image is drawn once until
 * its file is deleted.
 */
package com.nortara.tarotcard.spread.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;

import com.nortara.tarotcard.MyApplication;
import com.nortara.tarotcard.R;
import com.nortara.tarotcard.spread.model.CardPlacement;
import com.nortara.tarotcard.spread.model.Spread;
import com.nortara.tarotcard.spread.model.SpreadCategoryList;
import com.nortara.tarotcard.util.BitmapDecoder;
import com.nortara.tarotcard.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpreadRepository {
    /**
     * Computed once when the class loads; every cached image lives directly in this directory.
     */
    private static final String cacheDir = com.ihs.app.framework.b_2.b().getFilesDir().getPath();

    /**
     * worker and spreads are set only while a preload runs, so cancelPreload knows which thread to
     * stop and which files to remove. Both are cleared when the preload finishes or is cancelled.
     */
    private Thread worker;
    private List<Spread> spreads;

    /**
     * Returns null instead of an empty list when the asset cannot be parsed as a JSON array.
     */
    public static SpreadCategoryList loadSpreads() {
        JSONArray categoryJson = readSpreadJson();
        if (categoryJson != null) {
            return new SpreadCategoryList(categoryJson);
        } else {
            return null;
        }
    }

    private static JSONArray readSpreadJson() {
        JSONArray categoryJson = null;
        try {
            String category = FileUtils.readAssetAsString(com.ihs.app.framework.b_2.b(), "spread/spread.json");
            categoryJson = new JSONArray(category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryJson;
    }

    /**
     * Each call starts a new thread, and the Spread objects are changed in place from that thread.
     */
    public void preload(final Context context, final List<Spread> spreads, final PreloadCallback callback) {
        this.spreads = spreads;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Spread spread : spreads) {
                    // Interruption is checked only between renders, so a cancel takes effect after
                    // the current image is written.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    String thumbnailPath = getSmallImagePath(spread);
                    // When an interrupt arrives during rendering, the thumbnail just written is
                    // removed and its path is never stored.
                    if (Thread.currentThread().isInterrupted()) {
                        new File(thumbnailPath).delete();
                        return;
                    }
                    spread.setThumbnailPath(thumbnailPath);
                    // For example, style 46 gets no large image and imagePath stays unset, while
                    // style 24 gets one.
                    if (spread.getStyle() % 23 != 0) {
                        spread.setImagePath(getLargeImagePath(spread));
                    }
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // The fields are cleared before posting, so a cancelPreload after completion finds
                // them null and deletes nothing.
                SpreadRepository.this.spreads = null;
                SpreadRepository.this.worker = null;

                // A Handler on the context's main looper makes onLoaded run on the UI thread. A
                // null callback is allowed.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }
                });
            }
        });
        worker.start();
    }

    public void cancelPreload() {
        // Acts only while a preload is recorded. If the thread has already ended but the fields
        // are still set, the fields are just cleared.
        if (spreads != null && worker != null) {
            if (worker.isAlive()) {
                worker.interrupt();
                // Drop thumbnails the unfinished worker may have left behind
                for (Spread spread : spreads) {
                    // The name must match getSmallImagePath, the id's hashCode followed by
                    // "n.png". Large images are left in place.
                    File file = new File(cacheDir, String.valueOf(spread.getId().hashCode()) + "n.png");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            this.spreads = null;
            this.worker = null;
        }
    }

    /**
     * Renders at half scale using drawable j2 filled with a flat colour. The file name comes from
     * the id's hashCode, so a hash of 12345 gives "12345n.png" and a negative hash keeps its minus
     * sign. If rendering or compression fails the file is removed, but the path is still returned.
     */
    public static String getSmallImagePath(Spread spread) {
        File file = new File(cacheDir, String.valueOf(spread.getId().hashCode()) + "n.png");
        if (!file.exists()) {
            FileOutputStream outputStream = null;
            boolean saved = false;
            Bitmap bitmap = null;
            try {
                // The file is opened before rendering, so a failure leaves an empty file that the
                // !saved branch deletes.
                outputStream = new FileOutputStream(file);
                bitmap = renderSpreadImage(spread, 0.5f, R.drawable.j2, false);
                if (bitmap != null) {
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap is recycled once written; only the file path is kept.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            if (!saved) {
                file.delete();
            }
        }
        return file.getPath();
    }

    /**
     * Renders at full scale using drawable l6 as a pattern, naming the file with the raw id plus
     * ".png". Failure handling is the same as for the thumbnail.
     */
    public static String getLargeImagePath(Spread spread) {
        File file = new File(cacheDir, spread.getId() + ".png");
        if (!file.exists()) {
            FileOutputStream outputStream = null;
            boolean saved = false;
            Bitmap bitmap = null;
            try {
                outputStream = new FileOutputStream(file);
                bitmap = renderSpreadImage(spread, 1.0f, R.drawable.l6, true);
                if (bitmap != null) {
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            if (!saved) {
                file.delete();
            }
        }
        return file.getPath();
    }

    /**
     * Scales every spread dimension by ratio, decodes the card drawable near card size, and draws
     * one rounded card per placement onto a new ARGB bitmap.
     */
    private static Bitmap renderSpreadImage(Spread spread, float ratio, int drawableId, boolean usePattern) {
        if (spread == null) {
            return null;
        }

        float spreadWidth = spread.getWidth() * ratio;
        float spreadHeight = spread.getHeight() * ratio;
        float cardWidth = spread.getCardWidth() * ratio;
        float cardHeight = spread.getCardHeight() * ratio;
        float cardRadius = spread.getCardRadius() * ratio;

        Bitmap originCardBitmap = BitmapDecoder.decode(com.ihs.app.framework.b_2.b().getResources(), drawableId, cardWidth, cardHeight);
        float originCardWidth = originCardBitmap.getWidth();
        float originCardHeight = originCardBitmap.getHeight();
        // One factor maps the decoded width onto the card width and is also used for height, so
        // the decoded bitmap's aspect ratio is kept. For example, card width 100 with a decoded
        // width of 200 gives 0.5.
        float scaleRatio = cardWidth / originCardWidth;

        Matrix matrix = new Matrix();
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        // With a pattern, the rounded rectangle is filled with the card bitmap, clamped at its
        // edges. Without one, it is filled with the solid colour 0xFFFBEDFF.
        if (usePattern) {
            bitmapPaint.setShader(new BitmapShader(originCardBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            bitmapPaint.setColor(0xFFFBEDFF);
        }
        RectF rectF = new RectF(0, 0, originCardWidth, originCardHeight);

        // The size is truncated to whole pixels. For example, a width of 301 at ratio 0.5 is 150.5
        // and becomes 150.
        Bitmap operateBitmap = Bitmap.createBitmap((int) spreadWidth, (int) spreadHeight,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(operateBitmap);

        // Each card is centred on its position, scaled to the card size and rotated about that centre
        for (CardPlacement placement : spread.getPlacements()) {
            float baseX = placement.getCenterX() * ratio;
            float baseY = placement.getCenterY() * ratio;
            float rotate = placement.getDegrees();

            // The translate puts the bitmap's centre on the placement point, then scaling and
            // rotation about that same point keep it there. For example, a 200x300 card centred at
            // (100,150) translates by (0,0).
            matrix.setTranslate(baseX - originCardWidth / 2, baseY - originCardHeight / 2);
            matrix.postScale(scaleRatio, scaleRatio, baseX, baseY);
            matrix.postRotate(rotate, baseX, baseY);

            canvas.setMatrix(matrix);
            // The rectangle is in unscaled bitmap units, so the radius is divided by scaleRatio to
            // come out at cardRadius after scaling. For example, radius 10 at scale 0.5 is drawn
            // as 20 and appears as 10.
            canvas.drawRoundRect(rectF, cardRadius / scaleRatio, cardRadius / scaleRatio, bitmapPaint);
        }

        // The source card bitmap is shared by all placements, so it is recycled only after the
        // loop.
        originCardBitmap.recycle();
        return operateBitmap;
    }

    /**
     * Implemented by callers of preload; onLoaded is called once, on the main thread, after every
     * spread has been processed without interruption.
     */
    public interface PreloadCallback {
        void onLoaded();
    }
}
