/*
 * Static helpers for main-thread UI work: full-screen progress loaders keyed by integer id,
 * message and confirm dialogs, a system-settings prompt, an action bar height lookup and keyboard
 * hiding. Open loaders live in one static SparseArray shared by every caller, and the show and
 * hide paths post calls from other threads to the main looper, so the map is read and written
 * there. The error, info and confirm dialogs all pass through one private builder that sets up an
 * OgmaDialog.
 */
package com.jaldavan.cnwmobile.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaldavan.cnwmobile.R;
import com.jaldavan.cnwmobile.core.AppContext;
import com.jaldavan.cnwmobile.lib.widget.OgmaDialog;

public class UIUtils {

    /**
     * Id used by the no-argument showLoader and hideLoader overloads, so those two pair with each
     * other.
     */
    private static final int DEFAULT_DIALOG_ID = 0;
    /**
     * One-attribute array for obtainStyledAttributes; index 0 of the result holds the theme's
     * action bar size.
     */
    private static final int[] RES_IDS_ACTION_BAR_SIZE = {android.R.attr.actionBarSize};
    /**
     * Holds a dialog only while showDialog_ configures and shows it, and is reset to null right
     * after.
     */
    private static OgmaDialog _ogmaDialog = null;
    /**
     * Open loaders by id; showLoader_ adds entries, and hideLoader and hideAll dismiss and remove
     * them.
     */
    private static SparseArray<ProgressDialog> _pdArray = new SparseArray<ProgressDialog>();

    /**
     * Please use showLoader instead of me unless you are really sure of what you are
     * doing with threads
     * @param context Activity or context of a newly created child dialog
     * @param id unique dialog id
     */
    private static void showLoader_(Context context, int id) {
        // A null context shows nothing and stores no entry.
        if(context == null)
            return;
        // An AppContext is replaced by its current activity, so the dialog is built on that
        // activity.
        if(context instanceof AppContext) {
            context = ((AppContext) context).getCurrentActivity();
        }
        // Negative ids are rejected before anything is created or stored.
        if(id < 0)
            throw new IllegalArgumentException("illegal id");
        ProgressDialog pd = new ProgressDialog(context);
        // Reusing an id dismisses the earlier loader first, so each id has at most one loader; two
        // showLoader(ctx, 3) calls leave only the second one open.
        if(_pdArray.indexOfKey(id) >= 0) {
            _pdArray.get(id).dismiss();
            _pdArray.remove(id);
        }
        _pdArray.put(id, pd);
        // A transparent window background means only the custom loader layout is visible.
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both touch-outside and back-key cancel off, only hideLoader or hideAll closes the
        // loader.
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
        // The layout is set after show(), replacing the default progress content with
        // loader_layout.
        pd.setContentView(R.layout.loader_layout);
    }

    public static void showLoader(final Context context, final int id) {
        if(context == null)
            return;
        // From another thread the call is posted to the main looper and returns before the loader
        // appears.
        if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Handler iHandler = new Handler(Looper.getMainLooper());
            iHandler.post(new Runnable(){
                @Override
                public void run() {
                    showLoader_(context, id);
                }
            });
        } else {
            showLoader_(context, id);
        }
    }

    /**
     * Shows a progress dialog with default id which is 0
     * @param context activity or any other context
     */
    public static void showLoader(Context context) {
        showLoader(context, DEFAULT_DIALOG_ID);
    }

    /**
     * Destroys a progress dialog with specified id; from another thread it is posted after the
     * show that thread posted
     * @param id of the progress dialog
     */
    public static void hideLoader(final int id) {
        // From another thread it re-posts itself, so the lookup and dismiss below always run on
        // the main thread.
        if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Handler iHandler = new Handler(Looper.getMainLooper());
            iHandler.post(new Runnable(){
                @Override
                public void run() {
                    hideLoader(id);
                }
            });
            return;
        }
        // Exceptions from dismiss are printed rather than thrown, so a hide never fails for the
        // caller.
        try {
            // An id that is not stored is a no-op; hideLoader(5) while only id 0 is open changes
            // nothing.
            if(_pdArray.indexOfKey(id)>=0) {
                if(id<0) return;
                ProgressDialog pd = _pdArray.get(id);
                if (pd != null) {
                    pd.dismiss();
                }
                // Removing the entry lets a later showLoader with this id start fresh.
                _pdArray.remove(id);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Destroys a progress dialog with default id which is 0
     */
    public static void hideLoader() {
        UIUtils.hideLoader(DEFAULT_DIALOG_ID);
    }

    /**
     * Closes every loader whatever its id and empties the map; it runs on the calling thread
     * without posting.
     */
    public static void hideAll() {
        if(_pdArray.size() > 0) {
            for (int i = 0; i < _pdArray.size(); i++) {
                ProgressDialog pd = _pdArray.valueAt(i);
                // Each dismiss is guarded on its own, so one failing dialog does not stop the rest
                // from closing.
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // The map is cleared only after the loop, so its size stays fixed while iterating.
            _pdArray.clear();
        }
    }

    /**
     * Shows a dialog on the thread
     *
     * @param context  activity or context of a newly created child dialog
     * @param text     message to show
     * @param okButtonListener ok button listener, may be null
     */
    private static void showDialog_(final Context context, final String text, final String caption, boolean cancelable,
                                    final View.OnClickListener okButtonListener) {
        // Because the field is reset after showing, this check passes on each call and each call
        // builds a new dialog.
        if (_ogmaDialog == null) {
            _ogmaDialog = new OgmaDialog(context);
            _ogmaDialog.setHideIcon();
            _ogmaDialog.setMessageText(text).setTitleText(caption);
            // The wrapper lets okButtonListener be null; the OK click then forwards nothing.
            _ogmaDialog.setOnOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (okButtonListener != null) {
                        okButtonListener.onClick(view);
                    }
                }
            });
            _ogmaDialog.setCancelable(cancelable);
            // Non-cancelable dialogs also hide their cancel button.
            if (!cancelable) {
                _ogmaDialog.setHideCancelButton();
            }
            _ogmaDialog.show();
            // The static reference is dropped once the dialog is shown, so this class does not
            // keep it.
            _ogmaDialog = null;
        }
    }

    /**
     * Shows an alert dialog
     *
     * @param context activity or context of a newly created child dialog
     * @param msg     message to show
     */
    public static void showErrorDialog(final Context context, final String msg) {
        if (context == null) {
            return;
        }

        // Off the main thread, an Activity uses runOnUiThread and any other context posts to a
        // main-looper Handler; the error variant passes no title, no listener and is
        // non-cancelable.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog_(context, msg, null, false, null);
                    }
                });
            } else {
                Handler iHandler = new Handler(Looper.getMainLooper());
                iHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog_(context, msg, null, false, null);
                    }
                });
            }
        } else {
            showDialog_(context, msg, null, false, null);
        }
    }

    /**
     * Shows an alert dialog
     *
     * @param context activity or context of a newly created child dialog
     * @param msg     message to show
     * @param title title of the info dialog
     */
    public static void showInfoDialog(final Context context, final String msg, final String title) {
        if (context == null) {
            return;
        }

        // Same routing as the error dialog, but with a caption; still non-cancelable with no OK
        // listener.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog_(context, msg, title, false, null);
                    }
                });
            } else {
                Handler iHandler = new Handler(Looper.getMainLooper());
                iHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog_(context, msg, title, false, null);
                    }
                });
            }
        } else {
            showDialog_(context, msg, title, false, null);
        }
    }

    /**
     * Displays a confirm dialog to do something
     * @param context activity or context of a newly created child dialog
     * @param msg     message to show
     * @param onClickListener listener to be attached to ok button
     */
    public static void showConfirmDialog(final Context context, final String msg, final String title, final View.OnClickListener onClickListener) {
        if (context == null) {
            return;
        }

        // The confirm variant is the only cancelable one, and it runs onClickListener when OK is
        // pressed.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog_(context, msg, title ,true, onClickListener);
                    }
                });
            } else {
                Handler iHandler = new Handler(Looper.getMainLooper());
                iHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog_(context, msg, title ,true, onClickListener);
                    }
                });
            }
        } else {
            showDialog_(context, msg, title ,true, onClickListener);
        }
    }

    /**
     * The positive button starts an activity for an Intent whose action is settings_path and then
     * dismisses; the negative button cancels. The dialog is not posted to the main thread, so the
     * caller must already be on it.
     */
    public static void showSettingsDialog(final String settings_path, String message, final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        ctx.startActivity(new Intent(settings_path));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns wall-clock milliseconds; the context is not used.
     */
    public static long getCurrentTime(Context context) {
        return System.currentTimeMillis();
    }

    /**
     * Returns the theme's actionBarSize in pixels, truncated to int, so 56.7f gives 56; a null
     * context, theme or attribute array, or an unset attribute (default 0), gives 0.
     */
    public static int calculateActionBarSize(Context context) {
        if (context == null)
            return 0;

        Resources.Theme curTheme = context.getTheme();
        if (curTheme == null) {
            return 0;
        }

        TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (att == null) {
            return 0;
        }

        float size = att.getDimension(0, 0);
        // The TypedArray is recycled after the single read and is not touched again.
        att.recycle();
        return (int) size;
    }

    /**
     * Hides the soft keyboard for the focused view's window; nothing happens when no view has
     * focus, and activity must be non-null.
     */
    public static void HideSoftKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if(activity.getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
    }
}
