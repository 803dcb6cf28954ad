package com.garmevan.express.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that shows a picture given as a bitmap, or as the path of a local file.
 */
public class CustomImageButton extends ImageButton {

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Shows the picture at this local path; a path that holds no picture leaves the image as it is.
     */
    public void setImageUrl(String imageUrl) {
        // decodeFile returns null instead of throwing for a missing or undecodable file, so a bad
        // path never clears the current picture.
        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }
}
