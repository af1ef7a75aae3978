// Stand-in for Android-Image-Cropper's CropImageActivity: takes the whole image as the crop, so it
// hands the source image Uri back unchanged once it has checked that the image can be opened, or
// hands back the error (result code 204) when it cannot; no crop screen is shown.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CropImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            getContentResolver().openInputStream(source).close();
            // Returns the source Uri itself, whereas the library saves the cropped image to a new
            // file and returns that file's Uri.
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, source));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
