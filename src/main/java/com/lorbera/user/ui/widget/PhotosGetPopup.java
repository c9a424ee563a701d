/*
 * A bottom sheet of three choices in a popup window: camera, album and cancel. The constructor
 * builds the popup and shows it at once. The two listeners are read only when a row is tapped, so
 * setting them right after construction still works. Every choice closes the popup before any
 * listener runs.
 */
package com.lorbera.user.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorbera.user.R;

/**
 * Bottom popup to get a photo: camera, album or cancel. It shows itself over the anchor as soon as
 * it is created.
 */
public class PhotosGetPopup extends PopupWindow {

    private OnCamaraClickListener onCamaraClickListener;
    private OnPhotoClickListener onPhotoClickListener;

    public PhotosGetPopup(Context context, View anchor) {
        // Full width, wrapped height, and focusable, so the popup takes key and touch focus while
        // it is open.
        super(LayoutInflater.from(context).inflate(R.layout.popup_photos_get, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the focusable popup can close on outside touches and the
        // back key; being transparent, it keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.tv_popup_camara).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a listener that opens a camera or gallery screen does not
                // leave the popup on top.
                dismiss();
                if (onCamaraClickListener != null) {
                    onCamaraClickListener.onClick();
                }
            }
        });
        view.findViewById(R.id.tv_popup_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onPhotoClickListener != null) {
                    onPhotoClickListener.onClick();
                }
            }
        });
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setOnCamaraClickListener(OnCamaraClickListener onCamaraClickListener) {
        this.onCamaraClickListener = onCamaraClickListener;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public interface OnCamaraClickListener {
        void onClick();
    }

    public interface OnPhotoClickListener {
        void onClick();
    }
}
