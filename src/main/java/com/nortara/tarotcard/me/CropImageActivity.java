/*
 * Lets the user pan a decoded image under a square frame, then crops the framed area, saves it as
 * a JPEG and uploads it as an avatar. onCreate decodes the image with each side bounded near 1000
 * px and sizes the frame. updateImageMatrix waits until both the image view and the frame have
 * been laid out, then scales and centres the image. onTouchEvent pans along one axis only, and
 * cropBitmap maps the frame back into bitmap pixels using the same scale and translation.
 * Cropping, saving, uploading and bitmap recycling all run on one worker HandlerThread, and UI
 * updates go back through runOnUiThread.
 */
package com.nortara.tarotcard.me;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.StatusBarActivity;
import com.nortara.tarotcard.api.AvatarUploadQuery;
import com.nortara.tarotcard.util.AppUtils;
import com.nortara.tarotcard.util.BitmapDecoder;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.util.FileUtils;
import com.nortara.tarotcard.util.ToastUtils;
import com.nortara.tarotcard.view.CustomRootView;
import com.nortara.tarotcard.view.LoadingLayout;

import java.io.File;

public class CropImageActivity extends StatusBarActivity {

    private ImageView imageView;
    private ImageView cropFrame;
    private Uri imageUri;
    private Bitmap sourceBitmap;

    /**
     * Null until updateImageMatrix has run, and onTouchEvent ignores touches until then. It holds
     * the current scale plus the pan translation.
     */
    private Matrix imageMatrix;
    /**
     * Scratch array reused for Matrix.getValues, so the translation can be read without allocating
     * on each move.
     */
    private float[] matrixValues = new float[9];

    /**
     * Position of the previous touch event, updated on every move so each delta is incremental.
     */
    private float touchDownX;
    private float touchDownY;

    private float deltaX;
    private float deltaY;
    private float currentX;
    private float currentY;
    /**
     * View pixels per bitmap pixel. orientation 1 means landscape or square with horizontal
     * panning; 2 means portrait with vertical panning.
     */
    private float scale;
    private int orientation;

    /**
     * Each flag is set by its view's post callback, and whichever callback runs second builds the
     * matrix.
     */
    private boolean imageViewReady = false;
    private boolean frameReady = false;

    private LoadingLayout loadingLayout;
    private Handler workerHandler;
    private HandlerThread workerThread;
    private String tempImagePath;
    /**
     * Number of upload attempts started since the last confirm, used to stop retrying.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aq);
        overridePendingTransition(R.anim.m, R.anim.o);

        // One fixed file in internal storage, overwritten by each confirm.
        tempImagePath = new File(getFilesDir(), "temp_image.jpg").getPath();
        // Serial worker so that crop, save and upload stay off the main thread and run in posting
        // order.
        workerThread = new HandlerThread(getClass().getName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        imageUri = getIntent().getData();
        if (imageUri == null) {
            finish();
            return;
        }

        // With no resolvable file path the image is decoded straight from the URI without EXIF
        // rotation. Otherwise it is decoded from the file and rotated by its EXIF orientation.
        String filePath = FileUtils.getRealPath(this, imageUri);
        String exceptionMessage;
        if (TextUtils.isEmpty(filePath)) {
            sourceBitmap = BitmapDecoder.decodeUri(this, imageUri, 1000, 1000);
            exceptionMessage = "ImageUri: " + imageUri.toString();
        } else {
            Bitmap tempBitmap = BitmapDecoder.decodeFile(filePath, 1000.0F, 1000.0F);
            sourceBitmap = BitmapDecoder.rotate(tempBitmap, DimenUtils.getExifOrientation(filePath));
            exceptionMessage = "Path: " + filePath;
        }

        // Decoding failed: the exception is reported with the path or URI for context, and the
        // screen closes.
        if (sourceBitmap == null) {
            finish();
            com.b.a.c.f.f().a(new Exception(exceptionMessage));
            return;
        }

        loadingLayout = (LoadingLayout) findViewById(R.id.lv);
        // The empty listener makes the overlay consume taps, so the buttons below it cannot be
        // pressed while loading.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imageView = (ImageView) findViewById(R.id.js);
        // MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Posted runnables run after layout, so getWidth and getHeight are non-zero when the
        // matrix is built.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageViewReady = true;
                updateImageMatrix();
            }
        });

        cropFrame = (ImageView) findViewById(R.id.jr);
        // Runs before the first layout pass, so the new size applies without an explicit relayout.
        adjustFrameSize();
        cropFrame.post(new Runnable() {
            @Override
            public void run() {
                frameReady = true;
                updateImageMatrix();
            }
        });

        CustomRootView rootView = (CustomRootView) findViewById(R.id.qx);
        rootView.setBackgroundColor(0xFF000000);
        rootView.setPadding(0, 0, 0, 0);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.ey);
        buttonLayout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) buttonLayout.getLayoutParams();
        // Example: with no navigation bar the margin is 40dp; with a 48 px bar it is 48 px plus
        // 16dp.
        frameLayoutParams.bottomMargin = DimenUtils.getNavBarHeight(this) == 0 ? DimenUtils.dpToPx(40) : DimenUtils.getNavBarHeight(this) + DimenUtils.dpToPx(16);

        View backBtn = findViewById(R.id.vv);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        View confirmBtn = findViewById(R.id.w2);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCrop();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops queued tasks that have not started. Recycling is then posted to the same worker,
        // so it waits for any task already running and that task never sees a recycled bitmap.
        workerHandler.removeCallbacksAndMessages(null);
        final Bitmap bitmapToRecycle = sourceBitmap;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmapToRecycle != null) {
                    bitmapToRecycle.recycle();
                }
                workerThread.quit();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.o, R.anim.n);
    }

    private void confirmCrop() {
        // The overlay is shown on the main thread before the work is queued.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.startLoading();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // cropBitmap(600) runs on the worker and returns at most 600 px per side.
                BitmapDecoder.saveBitmap(tempImagePath, cropBitmap(600), 75);
                // Reset on each confirm so that every confirm gets a fresh set of retries.
                retryCount = 0;
                uploadImage();
            }
        });
    }

    private void uploadImage() {

        AvatarUploadQuery avatarUploadQuery = new AvatarUploadQuery(tempImagePath, new AvatarUploadQuery.AvatarCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    // The uploaded file is copied to the avatar path before the result is
                    // delivered.
                    FileUtils.copyFile(tempImagePath, FileUtils.getFacebookAvatarPath());
                    // The callback thread is not fixed here, so all view work and finishing go
                    // through the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.setPutCustomAvatarFinish(true);
                            loadingLayout.stopLoading();
                            loadingLayout.setVisibility(View.GONE);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // retryCount is incremented just after execute. If the callback runs after
                    // that increment, a failed upload is tried twice in total before the toast
                    // appears.
                    if (retryCount < 2) {
                        uploadImage();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.stopLoading();
                                loadingLayout.setVisibility(View.GONE);
                                ToastUtils.showToast(getString(R.string.ci));
                            }
                        });
                    }
                }
            }
        });
        avatarUploadQuery.execute();
        retryCount++;

    }

    /**
     * Example for landscape 1000x500 on a 1080 px wide screen: side = 1080 / 1000 * 500 = 540, the
     * image height when scaled to screen width. For portrait or square images the side is the
     * image width when scaled to screen height (screen height includes the navigation bar), capped
     * at the screen width.
     */
    private void adjustFrameSize() {
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        int screenWidth = AppUtils.getScreenWidth(this);
        int screenHeight = AppUtils.getScreenHeight(this) + DimenUtils.getNavBarHeight(this);

        float bitmapRatio = bitmapWidth * 1.0f / bitmapHeight;

        int side;
        if (bitmapRatio > 1.0f) {
            side = (int) (screenWidth * 1.0f / bitmapWidth * bitmapHeight);
        } else {
            side = (int) (screenHeight * 1.0f / bitmapHeight * bitmapWidth);
            if (side > screenWidth) {
                side = screenWidth;
            }
        }

        cropFrame.getLayoutParams().width = side;
        cropFrame.getLayoutParams().height = side;
    }

    // Scales the shorter side of the bitmap to fill the crop frame and centers it.
    private void updateImageMatrix() {
        // Both post callbacks call this method, and only the second one gets past this check.
        if (!imageViewReady || !frameReady) {
            return;
        }

        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        int frameWidth = cropFrame.getWidth();
        int frameHeight = cropFrame.getHeight();
        // Example: a 500x1000 bitmap with a 1000 px frame gives scale 2 and orientation 2, so the
        // image becomes 1000x2000 and only vertical panning is meaningful. A square bitmap takes
        // the else branch.
        if (bitmapWidth < bitmapHeight) {
            scale = frameWidth * 1.0f / bitmapWidth;
            orientation = 2;
        } else {
            scale = frameHeight * 1.0f / bitmapHeight;
            orientation = 1;
        }
        float imageWidth = bitmapWidth * scale;
        float imageHeight = bitmapHeight * scale;

        imageMatrix = new Matrix();
        imageMatrix.setScale(scale, scale);
        // Centres the scaled image in the image view. The translation stored here is what
        // onTouchEvent and cropBitmap later read.
        float deltaX = (imageView.getWidth() - imageWidth) / 2;
        float deltaY = (imageView.getHeight() - imageHeight) / 2;
        imageMatrix.postTranslate(deltaX, deltaY);
        imageView.setImageMatrix(imageMatrix);
        imageView.setImageBitmap(sourceBitmap);
    }

    /**
     * Maps the frame into bitmap pixels. Example: with scale 2 and a 1000 px frame, the crop is
     * 500 px per side. Along the pan axis the start is (frame edge minus translation) / scale,
     * rounded and clamped to [0, image size minus crop size]. The other axis starts at 0 because
     * the shorter side exactly fills the frame.
     */
    private Bitmap cropBitmap(int side) {

        int width = (int) (cropFrame.getWidth() / scale + 0.5f);
        int height = (int) (cropFrame.getHeight() / scale + 0.5f);

        int chkImgW = sourceBitmap.getWidth();
        int chkImgH = sourceBitmap.getHeight();

        imageMatrix.getValues(matrixValues);
        int startX = 0;
        int startY = 0;

        int diff;
        if (1 == orientation) {
            startX = (int) ((cropFrame.getLeft() - matrixValues[Matrix.MTRANS_X]) / scale + 0.5f);
            diff = chkImgW - width;
            // When the crop is larger than the bitmap along this axis, only the lower clamp below
            // applies.
            if (diff < 0) {
                // skip
            } else {
                if (startX > diff) {
                    startX = diff;
                }
            }

            if (startX < 0) {
                startX = 0;
            }
        } else {
            startY = (int) ((cropFrame.getTop() - matrixValues[Matrix.MTRANS_Y]) / scale + 0.5f);
            diff = chkImgH - height;
            if (diff < 0) {
                // skip
            } else {
                if (startY > diff) {
                    startY = diff;
                }
            }

            if (startY < 0) {
                startY = 0;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, startX, startY, width, height, null, true);

        float widthRatio = side * 1.0f / bitmap.getWidth();
        float heightRatio = side * 1.0f / bitmap.getHeight();
        // The smaller ratio makes both sides fit within side.
        float ratio = widthRatio > heightRatio ? heightRatio : widthRatio;

        // Crops already smaller than side are returned unscaled. Example: a 500x500 crop gives
        // ratio 1.2 and is returned as is, while a 900x900 crop gives ratio about 0.667 and
        // becomes 600x600.
        if (ratio > 1.0f) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Drags the image along one axis while keeping the crop frame covered.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true, even before the matrix exists, keeps this screen receiving the rest of
        // the gesture.
        if (imageMatrix == null) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            imageMatrix.getValues(matrixValues);

            deltaX = event.getX() - touchDownX;
            deltaY = event.getY() - touchDownY;

            if (1 == orientation) {
                currentX = deltaX + matrixValues[Matrix.MTRANS_X];
                // Clamps so the image's left edge stays at or left of the frame's left edge, and
                // its right edge stays at or right of the frame's right edge. Example: frame left
                // 40, translation 30, drag +20 gives currentX 50, so deltaX becomes 10.
                if (currentX > cropFrame.getLeft()) {
                    deltaX = cropFrame.getLeft() - matrixValues[Matrix.MTRANS_X];
                } else if (currentX < cropFrame.getRight() - sourceBitmap.getWidth() * scale) {
                    deltaX = cropFrame.getRight() - sourceBitmap.getWidth() * scale - matrixValues[Matrix.MTRANS_X];
                }
                imageMatrix.postTranslate(deltaX, 0);
            } else {
                currentY = deltaY + matrixValues[Matrix.MTRANS_Y];
                if (currentY > cropFrame.getTop()) {
                    deltaY = cropFrame.getTop() - matrixValues[Matrix.MTRANS_Y];
                } else if (currentY < cropFrame.getBottom() - sourceBitmap.getHeight() * scale) {
                    deltaY = cropFrame.getBottom() - sourceBitmap.getHeight() * scale - matrixValues[Matrix.MTRANS_Y];
                }
                imageMatrix.postTranslate(0, deltaY);
            }

            // Resetting the reference point makes the next move's delta relative to this event,
            // not to the original touch down.
            touchDownX = event.getX();
            touchDownY = event.getY();
            imageView.setImageMatrix(imageMatrix);
        }
        return true;
    }

}
