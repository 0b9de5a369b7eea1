/*
 * Builds a themed confirmation dialog from a layout and styles its title, icon, message and two
 * buttons with pixel sizes from Dimen. It also exposes chainable setters for text, icon and
 * listeners. The constructor inflates the view and initControls stores references to the child
 * views. Every setter works through those references, so it must run before the dialog closes
 * through onDismiss, which clears the icon, message and button references. Each button closes the
 * dialog by default. setOnOkListener and setOnCancelListener replace that with the caller's
 * listener followed by the same close.
 */
package com.jaldavan.cnwmobile.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.lib.BitmapUtils;
import com.jaldavan.cnwmobile.lib.Dimen;

public class OgmaDialog extends Dialog {

    private Dimen _dimen;
    ImageView _ivImage;
    TextView _tvMessage;
    TextView _tvTitle;
    Button _btnCancel;
    Button _btnOk;

    public OgmaDialog(Context context) {
        // The R.style.OgmaDialog theme is applied to the window before any content is set.
        super(context, R.style.OgmaDialog);
        this.sharedConstructor(context);
    }

    private void sharedConstructor(Context context) {

        _dimen = Dimen.getInstance();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the XML root's layout_ attributes, so explicit params
        // are set just below.
        View v =  inflater.inflate(R.layout.ogma_dialog_layout, null);
        setContentView(v);
        // The dialog width is pinned to Dimen.size_280 px, and its height follows the content.
        v.setLayoutParams(new FrameLayout.LayoutParams(_dimen.size_280, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An outside tap closes the dialog through Dialog's own cancel and dismiss, not this
        // class's onDismiss, so the view fields stay set in that case.
        this.setCanceledOnTouchOutside(true);

        initControls(v, context);
    }

    /**
     * All sizes are in pixels from Dimen. Each cast to MarginLayoutParams relies on the parents in
     * ogma_dialog_layout supplying margin params.
     */
    private void initControls(View v, Context context) {
        
        // top layout (border)
        v.setBackgroundDrawable(BitmapUtils.getRoundCornersColorDrawable(_dimen.size_5, context.getResources().getColor(R.color.dialog_background)));
        
        // title
        _tvTitle = v.findViewById(R.id.tvTitle);
        
        // The title has rounded top corners of the same 5 radius as the outer border, so its
        // background stays inside the rounded frame.
        _tvTitle.setBackgroundDrawable(BitmapUtils.getRoundTopCornersColorDrawable(_dimen.size_5, context.getResources().getColor(R.color.dialog_background)));
        _tvTitle.setTextColor(context.getResources().getColor(R.color.dialog_message_text_color));
        _tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_20);
        // The title starts hidden. Only setShowTitle or a non-empty setTitleText reveals it.
        _tvTitle.setVisibility(View.GONE);
        
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams)_tvTitle.getLayoutParams();
        titleParams.leftMargin = _dimen.size_10;
        titleParams.topMargin = _dimen.size_10;
        titleParams.rightMargin = _dimen.size_10;
        // The title row height is the 20-size font plus size_10 of room.
        titleParams.height = _dimen.fontSize_20 + _dimen.size_10;

        
        // buttons holder layout
        View buttonsLayout = v.findViewById(R.id.llHorizontalSecond);
        // The button strip has rounded bottom corners and a different colour, so together with the
        // title it follows the outer rounded border.
        buttonsLayout.setBackgroundDrawable(BitmapUtils.getRoundBottomCornersColorDrawable(_dimen.size_5, context.getResources().getColor(R.color.dialog_buttons_background)));
        ViewGroup.MarginLayoutParams bottomLayoutParams = (ViewGroup.MarginLayoutParams)buttonsLayout.getLayoutParams();
        bottomLayoutParams.height = _dimen.size_70; 
        
        // image
        _ivImage = v.findViewById(R.id.ivImage);
        // The icon is a size_55 square, with size_20 of margin on the left and size_10 on the
        // right.
        ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams)_ivImage.getLayoutParams();
        imageLayoutParams.height = _dimen.size_55;
        imageLayoutParams.width = _dimen.size_55;
        imageLayoutParams.rightMargin = _dimen.size_10;
        imageLayoutParams.leftMargin = _dimen.size_20;
        
        // message
        _tvMessage = v.findViewById(R.id.tvMessage);
        
        _tvMessage.setTextColor(context.getResources().getColor(R.color.dialog_message_text_color));
        _tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_14);
        // Messages longer than 8 lines are cut off.
        _tvMessage.setMaxLines(8);
        
        ViewGroup.MarginLayoutParams messageParams = (ViewGroup.MarginLayoutParams)_tvMessage.getLayoutParams();
        messageParams.rightMargin = _dimen.size_10;
        messageParams.leftMargin = _dimen.size_10;
        messageParams.bottomMargin = _dimen.size_10;
        messageParams.topMargin = _dimen.size_10;
        
        // Cancel Button
        _btnCancel = v.findViewById(R.id.btnCancel);
        
        // Highlighter wraps the rounded background so the button brightens when pressed and fades
        // when disabled.
        Highlighter cancelBtnHighlighter = new Highlighter(BitmapUtils.getRoundCornersColorDrawable(_dimen.size_5, context.getResources().getColor(R.color.dialog_cancel_btn_background)));
        _btnCancel.setBackgroundDrawable(cancelBtnHighlighter);
        _btnCancel.setTextColor(Color.WHITE);
        _btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_14);
        
        ViewGroup.MarginLayoutParams buttonLp = (ViewGroup.MarginLayoutParams)_btnCancel.getLayoutParams();
        buttonLp.rightMargin = _dimen.size_10;
        buttonLp.height = _dimen.size_40;
        buttonLp.width = _dimen.size_120;
        
        // By default the button only closes the dialog. setOnCancelListener replaces this.
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // This resolves to the dialog's private onDismiss, because View.OnClickListener
                // has no such method.
                onDismiss();
            }
        });
        
        //Ok Button
        _btnOk = v.findViewById(R.id.btnOk);

        Highlighter okBtnHighlighter = new Highlighter(BitmapUtils.getRoundCornersColorDrawable(_dimen.size_5, context.getResources().getColor(R.color.dialog_ok_btn_background)));
        _btnOk.setBackgroundDrawable(okBtnHighlighter);
        _btnOk.setTextColor(Color.WHITE);
        _btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, _dimen.fontSize_14);
        
        buttonLp = (ViewGroup.MarginLayoutParams)_btnOk.getLayoutParams();
        buttonLp.height = _dimen.size_40;
        buttonLp.width = _dimen.size_120;
        
        _btnOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }
    
    /**
     * Replaces the default close-only listener. The caller's listener runs first, then the dialog
     * closes, so the listener can still read dialog views. A null listener throws on the first
     * click, not here.
     */
    public OgmaDialog setOnCancelListener(final View.OnClickListener enterListener) {
        
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                enterListener.onClick(v);
                OgmaDialog.this.onDismiss();
            }
        });
        
        return this;
    }
    
    /**
     * Same pattern as setOnCancelListener, applied to the OK button.
     */
    public OgmaDialog setOnOkListener(final View.OnClickListener enterListener) {
        
        _btnOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                enterListener.onClick(v);
                OgmaDialog.this.onDismiss();
            }
        });
        
        return this;
    }
    
    public OgmaDialog setMessageText(String txt) {
        _tvMessage.setText(txt);
        return this;
    }
    
    public OgmaDialog setOkButtonText(String txt) {
        _btnOk.setText(txt);
        return this;
    }
    
    public OgmaDialog setCancelButtonText(String txt) {
        _btnCancel.setText(txt);
        return this;
    }
    
    public OgmaDialog setIcon(Drawable img) {
        _ivImage.setImageDrawable(img);
        return this;
    }

    /**
     * Hiding with GONE removes the cancel button from layout, leaving only the OK button in the
     * strip.
     */
    public OgmaDialog setHideCancelButton(){
    	_btnCancel.setVisibility(View.GONE);
    	return this;
    }
    
    public OgmaDialog setShowTitle() {
        _tvTitle.setVisibility(View.VISIBLE);
        return this;
    }
    
    public OgmaDialog setHideTitle() {
        _tvTitle.setVisibility(View.GONE);
        return this;
    }
    
    /**
     * A null or empty title clears the text and hides the title row. Any other text shows the row
     * and sets the text.
     */
    public OgmaDialog setTitleText(String txt) {
        
        if (txt == null || txt.length() == 0) {            
            _tvTitle.setText("");
            setHideTitle();
            return this;
        }
        
        setShowTitle();
        _tvTitle.setText(txt);
        return this;
    }
    
    
    /**
     * Only the icon view is hidden. The message margins stay at size_10 on each side.
     */
    public OgmaDialog setHideIcon() {
        _ivImage.setVisibility(View.GONE);
        
        ViewGroup.MarginLayoutParams messageParams = (ViewGroup.MarginLayoutParams)_tvMessage.getLayoutParams();
        return this;
    }
    
    /**
     * Passes the value to Dialog.setCancelable and returns the dialog for chaining.
     */
    public OgmaDialog setDialogCancelable(boolean value){
        this.setCancelable(value);
        return this;
    }
    
    // ===========================================================
    // Methods
    // ===========================================================

    private void onDismiss() {
        // Clearing these references means any later setter call on this dialog throws
        // NullPointerException. The title reference and the Dialog's own view tree are left as
        // they are.
        _ivImage = null;
        _tvMessage = null;
        _btnCancel = null;
        _btnOk = null;
        _dimen = null;
        dismiss();
    }
    
    /**
     * A public close that goes through the same reference-clearing path as the buttons.
     */
    public void Dismiss() {
        onDismiss();
    }

}
