/*
 * Loads picker thumbnails with Glide as bitmaps, scaled to a square resize pixels wide and
 * center-cropped into the given ImageView.
 */
package com.brideria.unvemodule;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * 选择器的图片加载：Glide
 */
public class Glide4Engine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        Glide.with(context).asBitmap().load(uri).override(resize, resize).centerCrop().into(imageView);
    }
}
