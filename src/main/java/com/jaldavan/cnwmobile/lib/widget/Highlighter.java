package com.jaldavan.cnwmobile.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class Highlighter extends LayerDrawable {

    protected ColorFilter _pressedFilter;
    protected int _disabledAlpha;

    /**
     * Create a new Highlighting LayerDrawable wrapping the given Drawable as its only layer.
     *
     * @param drawable
     *      The drawable to add to the layer drawable.
     */
    public Highlighter(Drawable drawable) {
        super(new Drawable[] {drawable} );
        _pressedFilter = new LightingColorFilter(0xFFCCCCCC, 1);
        _disabledAlpha = 100;
    }

    /**
     * Helper to create a solid color drawable
     */
    public static Drawable getColorDrawable(Context context, int color, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    @Override
    protected boolean onStateChange(int[] states) {

        boolean enabled = false;
        boolean pressed = false;

        // remember if we are pressed and/or enabled
        for(int i = 0; i < states.length; i++) {

            if(states[i] == android.R.attr.state_enabled)
                enabled = true;

            else if(states[i] == android.R.attr.state_pressed)
                pressed = true;
        }

        // enabled and pressed, brighten
        if (enabled && pressed) 
            this.setColorFilter(_pressedFilter);

        // disabled, set transparency (doesn't effect checked or unchecked since they will not be disabled)
        else if (!enabled) {
            this.setColorFilter(null);
            this.setAlpha(_disabledAlpha);
        }
        // normal state, remove filters and restore opacity
        else {
            this.setColorFilter(null);
            this.setAlpha(255);
        }

        // redraw
        this.invalidateSelf();

        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() { return true; }
}
