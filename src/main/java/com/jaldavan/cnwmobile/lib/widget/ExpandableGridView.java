/*
 * Makes a GridView grow to the full height of all its rows instead of scrolling inside a fixed
 * box, by swapping the height MeasureSpec in onMeasure when the layout height is wrap_content.
 */
package com.jaldavan.cnwmobile.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 	Expandable GridView
 *	------------------------------------------------------
 *	GridView that always expands and shows all of its cells.
 *	It works only if specified 'wrap_content' for height
 *	property.
 */
public class ExpandableGridView extends GridView {

    
    public ExpandableGridView(Context context) {
        super(context);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int expandSpec;
        if(getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The size is kept within the 30 bits MeasureSpec leaves after its two mode bits, and
            // AT_MOST lets GridView report the summed height of every row.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE / 4, MeasureSpec.AT_MOST);
        } else {
            // A fixed or match_parent height keeps the parent's spec, so the grid scrolls as
            // usual.
            expandSpec = heightMeasureSpec;
        }        
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
