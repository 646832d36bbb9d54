/*
 * Shows the downloaded issuer logo when loadImage succeeds and hides the view when it fails. Only
 * the ImageView argument is kept.
 */
package com.brivofen.nfc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.brivofen.nfc.net.RequestCallback;

/**
 * 发卡行图标下载完成后显示在 logoView 上；下载失败时图标保持隐藏
 */
class BankLogoCallback implements RequestCallback {
    private final ImageView logoView;

    BankLogoCallback(PayMentActivity activity, ImageView logoView, Context context) {
        this.logoView = logoView;
    }

    @Override
    public void onError(Object object) {
        logoView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object object) {
        // The cast relies on HttpClient.loadImage passing a Bitmap to onSuccess.
        logoView.setImageBitmap((Bitmap) object);
        logoView.setVisibility(View.VISIBLE);
    }
}
