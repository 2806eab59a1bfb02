/*
 * A bare AppCompatImageView subclass with only the (Context, AttributeSet) constructor, which is
 * the one used when the view is inflated from layout XML.
 */
package com.alberio.editor.bikephotoframe.bikephotoeditor.undoredo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view the editor shows its working photo in.
 */
public class ImageViewTouch extends AppCompatImageView {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
