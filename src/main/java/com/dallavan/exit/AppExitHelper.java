/*
 * Holds the current exit dialog in a static weak reference so that activities can ask whether it
 * is up.
 */
package com.dallavan.exit;

import android.app.Activity;
import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Tracks the exit dialog. An activity whose exit dialog could not be shown has to finish at once.
 */
public class AppExitHelper {
    /**
     * Weak, so a dismissed dialog and its activity can still be collected; get then returns null.
     */
    private static WeakReference<Dialog> exitDialog = new WeakReference<>(null);

    public static void setExitDialog(Dialog dialog) {
        exitDialog = new WeakReference<>(dialog);
    }

    public static boolean canExit(Activity activity) {
        Dialog dialog = exitDialog.get();
        // True only when a dialog was set, is still showing, and the activity is not already
        // finishing.
        return dialog != null && dialog.isShowing() && !activity.isFinishing();
    }
}
