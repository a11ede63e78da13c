package com.load;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.selbelio.ImageUtils;

import java.io.File;

/**
 * Shows the newest picture WhatsApp saved; closes with a toast when there is none.
 */
public class MainActivityLoadImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newest stays null when the folder is missing or unreadable, because listFiles then
        // returns null. It also stays null when the folder holds only subfolders.
        File newest = null;
        File[] files = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Images").listFiles();
        if (files != null) {
            for (File file : files) {
                // Strict > keeps the first file met when two share a modification time.
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            Toast.makeText(this, "No picture found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The screen width is passed as both the width and the height bound for the decode.
        int size = getResources().getDisplayMetrics().widthPixels;
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(newest.getAbsolutePath(), size, size));
        setContentView(imageView);
    }
}
