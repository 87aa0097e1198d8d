/*
 * Starts other apps from a Context: the store page for a package, a share sheet carrying the
 * store's web link, and a mail draft. The store page tries the store app first and falls back to
 * the web link. All three launches go through start. It adds the new-task flag for non-activity
 * contexts and drops the launch without notice when no app can handle it.
 */
package com.dallavan.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store page, shares the store link and starts a feedback mail.
 */
public final class StoreUtils {
    /**
     * The package name is appended to this prefix as it is, with no encoding, in both
     * openStorePage and shareApp.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * No instances; every member is static.
     */
    private StoreUtils() {
    }

    /** The store app's page for the package, or the store's web page when no app handles it. */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed app handles the market scheme, so the
        // https link is used instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName));
        }
        start(context, intent);
    }

    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + packageName);
        // A null chooser title leaves the system's default heading.
        start(context, Intent.createChooser(intent, null));
    }

    public static void sendFeedback(Context context, String subject, String address) {
        // fromParts builds a mailto URI from the address and encodes the address part.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing on the device handles it (for example no mail app).
        }
    }
}
