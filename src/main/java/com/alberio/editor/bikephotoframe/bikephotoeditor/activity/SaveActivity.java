/*
 * Shows one saved photo. onCreate inflates the layout and passes the launching intent's data Uri
 * straight to the image view, so a caller must start this screen with that data set.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

/**
 * The saved-photo screen: shows the photo whose path the editor gives as the intent data.
 */
public class SaveActivity extends AppCompatActivity {

    public ImageView savedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        savedImage = findViewById(R.id.ivSavedPhoto);
        // A missing data Uri reaches setImageURI as null, and the view then shows nothing.
        savedImage.setImageURI(getIntent().getData());
    }
}
