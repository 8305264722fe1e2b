// Stand-in for the Aviary photo editor SDK (not available here): an editor without tools. It
// returns RESULT_OK with its output uri as data and "bitmap-changed" false; the output file is
// written (the photo unchanged, in the asked format) only when saveWithNoChanges was true.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class AviaryEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(AviaryIntent.EXTRA_OUTPUT);
        if (intent.getBooleanExtra(AviaryIntent.EXTRA_SAVE_ON_NO_CHANGES, true)) {
            Bitmap photo = BitmapFactory.decodeFile(intent.getData().getPath());
            String format = intent.getStringExtra(AviaryIntent.EXTRA_OUTPUT_FORMAT);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                photo.compress(Bitmap.CompressFormat.valueOf(format == null ? "JPEG" : format), 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, new Intent().setData(output).putExtra("bitmap-changed", false));
        finish();
    }
}
