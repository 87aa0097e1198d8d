/*
 * Builds a grid of preset thumbnails plus "none" and "custom" buttons inside an AlertDialog. Every
 * path ends in choose, which saves the number, applies it on the host and closes the dialog. The
 * custom path starts an image picker from this fragment, so the result returns to onActivityResult
 * here. That method copies the picked image into app storage before choosing -2.
 */
package com.dallavan.weather.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.PreferenceHelper;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks the main screen's wallpaper: one of the twelve presets (0 to 11), none (-1) or an image of
 * the user's (-2, copied to where AppUtils.loadCustomWallpaper reads it). The choice is stored as
 * "wallpaper_number" and applied at once through MainActivity.setWallpaper.
 */
public class ChangeWallpaperDialog extends DialogFragment {
    /**
     * Identifies the picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 201;
    /**
     * Preset drawables are looked up by name as wallpaper0 to wallpaper11.
     */
    private static final int WALLPAPER_COUNT = 12;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_wallpaper, null);
        GridLayout grid = view.findViewById(R.id.grid_wallpapers);
        int size = getResources().getDimensionPixelSize(R.dimen.app_wallpaper_thumb);
        for (int i = 0; i < WALLPAPER_COUNT; i++) {
            // Copied into a final local so each click listener keeps its own number.
            final int number = i;
            ImageView thumb = new ImageView(getContext());
            // getIdentifier resolves the drawable by name at run time; for example i = 3 looks up
            // wallpaper3.
            thumb.setImageResource(getResources().getIdentifier("wallpaper" + i, "drawable", getContext().getPackageName()));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(number);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            // Thumbnails keep a 9:16 portrait ratio in integer pixels; a width of 90 gives a
            // height of 160.
            params.height = size * 16 / 9;
            // These margins are raw pixels, not scaled by density.
            params.setMargins(4, 4, 4, 4);
            grid.addView(thumb, params);
        }
        view.findViewById(R.id.btn_wallpaper_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(-1);
            }
        });
        view.findViewById(R.id.btn_wallpaper_custom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // Started from the fragment, not the activity, so the result is delivered to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        return new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialog)
                .setTitle(R.string.app_change_wallpaper)
                .setView(view)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker, and a result without a content URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Both streams close when the block ends, on success or failure; FileOutputStream
        // truncates, so each pick overwrites the previous file.
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(new File(getContext().getFilesDir(), AppUtils.CUSTOM_WALLPAPER_FILE))) {
            // The image is decoded and then re-encoded as PNG, so any picked format is stored as
            // one file type; PNG ignores the quality value of 100.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // choose(-2) runs only when the image decoded and the PNG was written; otherwise the
            // stored choice stays as it was.
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                choose(-2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void choose(int number) {
        // The choice is saved before it is applied, so it persists even when the host is not
        // MainActivity.
        PreferenceHelper.getInstance().setInt("wallpaper_number", number);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setWallpaper(number);
        }
        // Runs whether or not the host applied the wallpaper.
        dismiss();
    }
}
