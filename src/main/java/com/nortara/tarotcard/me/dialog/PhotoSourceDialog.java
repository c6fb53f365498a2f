/*
 * A three-button dialog: gallery and camera each close it and call their own listener, while
 * cancel only closes it. The listeners are separate single-method interfaces, so each choice can
 * be handled by a different object.
 */
package com.nortara.tarotcard.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nortara.tarotcard.R;

/**
 * Asks where a new avatar comes from: the gallery or the camera. A choice closes the dialog
 * before its listener runs.
 */
public class PhotoSourceDialog extends Dialog {
    /**
     * Both listeners are called without a null check, so the constructor needs both.
     */
    private OnPickFromGalleryListener galleryListener;
    private OnTakePhotoListener cameraListener;

    public PhotoSourceDialog(Context context, OnPickFromGalleryListener galleryListener, OnTakePhotoListener cameraListener) {
        super(context, R.style.h8);
        this.galleryListener = galleryListener;
        this.cameraListener = cameraListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_source);
        findViewById(R.id.photo_source_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the listener runs, so the listener can start a picker
                // or camera activity with this dialog already gone.
                dismiss();
                galleryListener.onPickFromGallery();
            }
        });
        findViewById(R.id.photo_source_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cameraListener.onTakePhoto();
            }
        });
        findViewById(R.id.photo_source_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel calls neither listener.
                dismiss();
            }
        });
    }

    public interface OnPickFromGalleryListener {
        void onPickFromGallery();
    }

    public interface OnTakePhotoListener {
        void onTakePhoto();
    }
}
