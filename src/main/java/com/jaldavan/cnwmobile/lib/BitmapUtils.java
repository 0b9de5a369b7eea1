/*
 * Builds rounded or solid-colour bitmaps and drawables for views, and strips drawables from a view
 * tree so they can be released. The bitmap helpers draw into a new ARGB_8888 bitmap through a
 * Canvas. They either mask the source with SRC_IN or paint it through a BitmapShader over two
 * overlapping rectangles, so that only the chosen corners curve. The colour helpers set no size,
 * so they take the bounds of the view they are set on.
 */
package com.jaldavan.cnwmobile.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

public class BitmapUtils {

    /**
     * Detaches the drawable from its view and returns null in every case, so a caller can clear
     * its own reference in the same assignment.
     */
    public static Drawable safeRemoveCallback(Drawable dw){
        if(dw != null) {
            dw.setCallback(null);
        }
        return null;
    }

    /**
     * Walks the view tree depth-first, clearing drawable callbacks, image drawables, backgrounds
     * and tags; with disposeViews set it also empties each ViewGroup. A null view is ignored.
     */
    @SuppressWarnings("deprecation")
    public static void UnbindDrawables(View v, boolean disposeViews) {
        if(v == null)
            return;
        ImageView imgView = v instanceof ImageView ? (ImageView)v : null;
        if(imgView != null){
            if(imgView.getDrawable() != null)
                imgView.getDrawable().setCallback(null);
            imgView.setImageDrawable(null);
        }
        ImageButton imgBtn = v instanceof ImageButton ? (ImageButton)v : null;
        if(imgBtn != null){
            if(imgBtn.getDrawable() != null)
                imgBtn.getDrawable().setCallback(null);
            imgBtn.setImageDrawable(null);
        }
        if(v.getBackground() != null) {
            v.getBackground().setCallback(null);
            v.setBackgroundDrawable(null);
        }

        if(v.getTag() != null)
            v.setTag(null);

        ViewGroup vg = v instanceof ViewGroup ? (ViewGroup)v : null;

        if(vg != null) {
            // Children are unbound before any removal, because removing them first would leave
            // nothing to recurse into.
            for(int i = 0; i < vg.getChildCount(); i++) {
                UnbindDrawables(vg.getChildAt(i), disposeViews);
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are unbound but never removed.
            vg = v instanceof AdapterView ? (AdapterView)v : null;
            if(vg == null && disposeViews)
                ((ViewGroup)v).removeAllViews();
        }
    }

    /**
     * Copies the bitmap into a same-size ARGB_8888 bitmap with its corners cut to a radius of
     * pixels, then sets it on the view. Only the alpha of the black mask matters: SRC_IN keeps
     * source pixels just where the mask is opaque. For example, a 100x100 source with pixels 10
     * gets transparent 10-pixel corner arcs.
     */
    public static void RoundedCornerBitmap(ImageView imgToRound, Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // The transfer mode is set only after the mask is drawn; if the mask were drawn with
        // SRC_IN over the empty canvas, it would leave nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        imgToRound.setImageDrawable(new BitmapDrawable(output));
    }

    /**
     * Scales the bitmap to width x height, rounds only its top corners by the size_10 value from
     * Dimen, and shows the result stretched with FIT_XY.
     */
    public static void setTopRounded(ImageView toImageView, int height, int width, Bitmap 
            bitmapImage, Resources res) {
        Bitmap tempOutput = Bitmap.createBitmap(
                width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempOutput);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapImage, width, height, true);
        BitmapShader bShader = new BitmapShader(scaledBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        int cornerRadius = Dimen.getInstance().size_10;

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setShader(bShader);
        // The rounded rect stops cornerRadius above the bottom and the square one starts
        // cornerRadius below the top, so the square rect hides the lower curves. Example: at
        // 200x100 with radius 10, the rounded rect covers y 0..90 and the square one y 10..100, so
        // only the top corners stay curved.
        RectF topRect = new RectF(0, 0, width, height - cornerRadius);
        RectF bottomRect = new RectF(0, cornerRadius, width, height);

        canvas.drawRect(bottomRect, paint);
        canvas.drawRoundRect(topRect, cornerRadius, cornerRadius, paint);

        toImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        toImageView.setImageDrawable(new BitmapDrawable(res, tempOutput));
    }

    /**
     * Uses the same two-rectangle method turned sideways, so only the left corners are rounded. bg
     * must be a BitmapDrawable or the cast throws. Example: with width 120 and corners 8, the
     * rounded rect covers x 0..112 and the square one x 8..120, hiding the right-hand curves.
     */
    public static Drawable getRound_TopLeft_BottomLeft_Drawable(int width, int height, Drawable bg, Resources res, int corners) {
        Bitmap tempOutput = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempOutput);
        Bitmap bmp = ((BitmapDrawable)bg).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
        BitmapShader bShader = new BitmapShader(scaledBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setShader(bShader);
        RectF topRect = new RectF(0, 0, width - corners, height);
        RectF bottomRect = new RectF(corners, 0, width, height);

        canvas.drawRect(bottomRect, paint);
        canvas.drawRoundRect(topRect, corners, corners, paint);
        return new BitmapDrawable(res, tempOutput);
    }

    public static Bitmap getBitmapFromColorDrawable(int colorValue, int buttonWidth, int buttonHeight) {

        Bitmap bitmap = Bitmap.createBitmap(buttonWidth, buttonHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colorValue);
        return bitmap;
    }

    /**
     * RoundRectShape reads eight radii as x,y pairs for top-left, top-right, bottom-right and
     * bottom-left; all eight are equal here, so every corner is rounded.
     */
    public static Drawable getRoundCornersColorDrawable(int radius, int colorValue){
        float r = radius;
        RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r}, null, null);
        ShapeDrawable drawDef = new ShapeDrawable(rr);
        drawDef.getPaint().setColor(colorValue);
        return drawDef;
    }

    /**
     * Only the top-left and top-right pairs are non-zero.
     */
    public static Drawable getRoundTopCornersColorDrawable(int radius, int colorValue){
        float r = radius;
        RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, 0, 0, 0, 0}, null, null);
        ShapeDrawable drawDef = new ShapeDrawable(rr);
        drawDef.getPaint().setColor(colorValue);
        return drawDef;
    }

    /**
     * Only the bottom-right and bottom-left pairs are non-zero.
     */
    public static Drawable getRoundBottomCornersColorDrawable(int radius, int colorValue){
        float r = radius;
        RoundRectShape rr = new RoundRectShape(new float[] {0, 0, 0, 0, r, r, r, r}, null, null);
        ShapeDrawable drawDef = new ShapeDrawable(rr);
        drawDef.getPaint().setColor(colorValue);
        return drawDef;
    }

    /**
     * The parameters come as tl, tr, bl, br, but the array runs clockwise, so br is placed before
     * bl. Example: (4, 4, 0, 12) rounds the top corners by 4 and the bottom-right by 12, and
     * leaves the bottom-left square.
     */
    public static Drawable getRoundCornersColorDrawable(int tl, int tr, int bl, int br, int bgColor){
        float ftl = tl, ftr = tr, fbr = br, fbl = bl;
        RoundRectShape rr = new RoundRectShape(new float[] { ftl, ftl, ftr, ftr, fbr, fbr, fbl, fbl}, null, null);
        ShapeDrawable drawDef = new ShapeDrawable(rr);
        drawDef.getPaint().setColor(bgColor);
        return drawDef;
    }

    public static Drawable getRoundCornersShapeDrawable(int strokeWidth, int strokeColor, int fillColor, int radius, int tl, int bl){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(Color.TRANSPARENT);
        return gradientDrawable;
    }

    /**
     * Outline only: a stroked GradientDrawable with equal corner radii and a transparent fill.
     */
    public static Drawable getRoundCornersShapeDrawable(int strokeWidth, int strokeColor, int radius){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(Color.TRANSPARENT);
        return gradientDrawable;
    }

    /**
     * The filled ShapeDrawable sits below the transparent stroked GradientDrawable, so the border
     * draws over the fill. Example: a strokeWidth of 2 on a 100x40 view insets the fill to 96x36.
     */
    public static Drawable getRoundCornersShapeDrawable(int strokeWidth, int strokeColor, int fillColor, int radius){
        Drawable[] layers = new Drawable[2];
        float r = radius;
        RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r}, null, null);
        ShapeDrawable fillDrawable = new ShapeDrawable(rr);
        fillDrawable.getPaint().setColor(fillColor);//Fill color
        layers[0] = fillDrawable;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(Color.TRANSPARENT);
        layers[1] = gradientDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, strokeWidth, strokeWidth, strokeWidth, strokeWidth);//keep the fill inside the stroke
        return layerDrawable;
    }
}
