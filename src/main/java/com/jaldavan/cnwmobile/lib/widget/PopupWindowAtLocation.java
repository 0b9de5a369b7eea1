/*
 * Inflates a layout into a PopupWindow and shows it at an anchor view's screen position, shifting
 * it left when it would run past the right screen edge. The screen width comes from DisplayMetrics
 * filled once during construction from AppContext's current activity. Each show call toggles the
 * popup: it dismisses the popup if it is showing and positions it otherwise.
 */
package com.jaldavan.cnwmobile.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.lib.Dimen;

public class PopupWindowAtLocation {

    /**
     * A sentinel meaning keep the default option_popupwindow layout.
     */
    private static final int DEFAULT_RES = -1;
    private int _resPopupXml = R.layout.option_popupwindow;
    private PopupWindow _pwMenu;
    private View _vPopupWindow;
    private DisplayMetrics _metrics;
    /**
     * This is the pixel gap left to the right screen edge when the popup has to be shifted left to
     * fit.
     */
    public int offsetFromRight = Dimen.getInstance().size_25;
    /**
     * The left shift applied when the popup already fits to the right of the anchor. At 0, its
     * left edge sits at the anchor's x.
     */
    public int offsetFromRightForSmallWindow = 0;

    //---------------------------
    // Ctor
    //---------------------------
    public PopupWindowAtLocation(Context context) {

        initializePopupMenu(context);
    }

    public PopupWindowAtLocation(Context context, int resLayoutId) {

        initializePopupMenu(context, resLayoutId);
    }

    public PopupWindowAtLocation(LayoutInflater inflater) {

        initializePopupMenu(inflater, DEFAULT_RES);
    }

    /**
     * The offset is stored before inflation, so it applies from the first show.
     */
    public PopupWindowAtLocation(LayoutInflater inflater, int resLayoutId, int offsetFromRight) {
        this.offsetFromRight = offsetFromRight;
        initializePopupMenu(inflater, resLayoutId);
    }

    //---------------------------
    // Publics
    //---------------------------
    public View getView() {

        return _vPopupWindow;
    }

	public void setAnimation(int styleId){
		_pwMenu.setAnimationStyle(styleId);
	}
	
    public void show(View anchor) {

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The measured width is needed before choosing the horizontal shift.
        _vPopupWindow.measure(_metrics.widthPixels, _metrics.heightPixels);

        if(_pwMenu.isShowing()) {
            _pwMenu.dismiss();
        } else {

            // The space from the anchor's x to the right screen edge decides the shift. For
            // example, with a screen width of 1080, anchor x 900, popup width 300 and
            // offsetFromRight 30, the space is 180. The shift is then 300 - 180 + 30 = 150, so the
            // popup is drawn at x 750 and its right edge lands 30 px from the screen edge. The
            // local variable shadows the field, which is read as this.offsetFromRight.
            int offsetFromRight = _metrics.widthPixels - location[0];
            offsetFromRight = offsetFromRight < _vPopupWindow.getMeasuredWidth()
                    ? (_vPopupWindow.getMeasuredWidth() - offsetFromRight) + this.offsetFromRight
                    : this.offsetFromRightForSmallWindow;

            _pwMenu.showAtLocation(_vPopupWindow,Gravity.NO_GRAVITY,location[0]-offsetFromRight, location[1]);
        }
    }

    public void show(View anchor, int horizontalOffset, int verticalOffset) {

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        _vPopupWindow.measure(_metrics.widthPixels, _metrics.heightPixels);

        if(_pwMenu.isShowing()) {
            _pwMenu.dismiss();
        } else {

            int offsetFromRight = _metrics.widthPixels - location[0];
            offsetFromRight = offsetFromRight < _vPopupWindow.getMeasuredWidth()
                    ? (_vPopupWindow.getMeasuredWidth() - offsetFromRight) + this.offsetFromRight
                    : this.offsetFromRightForSmallWindow;
            // The popup's top edge starts at the anchor's top and is moved by verticalOffset. The
            // horizontal offset is added after the edge shift.
            int yOffset = location[1] + verticalOffset;
            _pwMenu.showAtLocation(_vPopupWindow,Gravity.NO_GRAVITY,(location[0] - offsetFromRight) + horizontalOffset,yOffset);
        }
    }

    public void hide() {

        if(_pwMenu.isShowing())
            _pwMenu.dismiss();
    }

    //---------------------------
    // Helpers
    //---------------------------
    private void initializePopupMenu(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initializePopupMenu(inflater, DEFAULT_RES);
    }

    private void initializePopupMenu(Context context, int resLayoutId) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initializePopupMenu(inflater, resLayoutId);
    }

    /**
     * Any layout id other than DEFAULT_RES replaces the default layout before inflation.
     */
    private void initializePopupMenu(LayoutInflater inflater, int resLayoutId) {

        if(resLayoutId != DEFAULT_RES)
            _resPopupXml = resLayoutId;

        _vPopupWindow = inflater.inflate(_resPopupXml, null, false);
        // The window wraps its content. It is touchable and focusable, and the transparent
        // background drawable lets outside touches dismiss it.
        _pwMenu = new PopupWindow(_vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        _pwMenu.setTouchable(true);
        _pwMenu.setFocusable(true);
        _pwMenu.setOutsideTouchable(true);
        _pwMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _pwMenu.setAnimationStyle(R.style.DialogAnimation);

        _metrics = new DisplayMetrics();

        // With no current activity the metrics stay at zero. Every anchor then counts as lacking
        // room, and the popup is shifted left by its full width plus offsetFromRight.
        if(AppContext.getLoadedInstance().getCurrentActivity() != null)
            AppContext.getLoadedInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(_metrics);
    }
}
