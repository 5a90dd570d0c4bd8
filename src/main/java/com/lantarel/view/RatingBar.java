package com.lantarel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

public class RatingBar extends AppCompatRatingBar {

    private int COLOR_GOLD = Color.parseColor("#ffbf00");

    /**
     * Every constructor tints after super(), once the progress drawable exists.
     */
    public RatingBar(Context context) {
        super(context);

        setRatingStarColor(getProgressDrawable(), COLOR_GOLD);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setRatingStarColor(getProgressDrawable(), COLOR_GOLD);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setRatingStarColor(getProgressDrawable(), COLOR_GOLD);
    }

    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        // SRC_IN keeps the layer's own shape and alpha but replaces its colour. Only the progress
        // layer, the filled stars, turns gold; the empty stars keep their colour.
        if (drawable instanceof LayerDrawable) {
            drawable = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
        }
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
