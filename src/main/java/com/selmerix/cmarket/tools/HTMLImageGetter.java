/*
 * Supplies drawables for img tags when HTML is turned into text. Each call returns an empty
 * LevelListDrawable at once and starts a Glide bitmap load. When the load finishes, the image
 * becomes the drawable's visible level and the TextView is refreshed.
 */
package com.selmerix.cmarket.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 先返回空的占位图，Glide加载完<img>图片后换上并重绘TextView（按TextView宽度缩放）
 */
public class HTMLImageGetter implements Html.ImageGetter {

    private TextView mTextView;
    private Context mContext;

    public HTMLImageGetter(TextView textView, Context context) {
        mTextView = textView;
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(mContext).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Height keeps the aspect ratio; for example, a 400×300 bitmap in a
                // 1080-pixel-wide TextView is drawn at 1080×810. Before layout the TextView's
                // width is 0, so the bitmap's own width is used instead.
                int width = mTextView.getWidth() > 0 ? mTextView.getWidth() : resource.getWidth();
                int height = resource.getHeight() * width / resource.getWidth();
                drawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), resource));
                drawable.setLevel(1);
                drawable.setBounds(0, 0, width, height);
                // Setting the same text again makes the TextView rebuild its layout, which picks
                // up the drawable's new bounds.
                mTextView.setText(mTextView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return drawable;
    }
}
