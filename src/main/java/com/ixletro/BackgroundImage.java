/*
 * A custom View that paints one splash drawable, stretched to the full display size, at the view's
 * top-left corner. The three constructors that take attributes decode and scale the bitmap once,
 * when the view is built. The context-only constructor leaves the bitmap null, so drawing then
 * adds nothing beyond the default View drawing.
 */
package com.ixletro;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.rs.GNote4Ringtones.R;

public class BackgroundImage extends View {

    private Bitmap splashBitmap;

    public BackgroundImage(Context context) {
        super(context);
    }


    public BackgroundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scales to the whole display rather than to this view's measured size, so on a view
        // smaller than the screen the image is cut off at the right and bottom edges.
        this.splashBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash), BackgroundImage.getScreenWidth(), BackgroundImage.getScreenHeight(), true);
    }

    public BackgroundImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.splashBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash), BackgroundImage.getScreenWidth(), BackgroundImage.getScreenHeight(), true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.splashBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash), BackgroundImage.getScreenWidth(), BackgroundImage.getScreenHeight(), true);
    }

    /**
     * System display metrics do not depend on this view's context or layout, so these helpers work
     * before the view is measured.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is null only when the context-only constructor built the view.
        if (this.splashBitmap != null) {
            canvas.drawBitmap(this.splashBitmap, 0, 0, null);
        }
    }
}
