/*
 * Replaces ImageView.setImageDrawable with a version that does nothing when the same drawable
 * instance is set again. It reads and writes ImageView's private fields through reflection.
 */
package com.galnolor.fileexplorer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyImageView extends ImageView {
    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        // Relies on private ImageView members. If any is missing, the exception is printed and the
        // drawable is set through ImageView itself.
        try {
            Field drawableField = ImageView.class.getDeclaredField("mDrawable");
            drawableField.setAccessible(true);
            Field resourceField = ImageView.class.getDeclaredField("mResource");
            resourceField.setAccessible(true);
            Field uriField = ImageView.class.getDeclaredField("mUri");
            uriField.setAccessible(true);
            // Only a different drawable clears the stored resource id and URI, passes through the
            // private updateDrawable and triggers a redraw.
            if (drawableField.get(this) != drawable) {
                resourceField.set(this, 0);
                uriField.set(this, null);
                Method method = ImageView.class.getDeclaredMethod("updateDrawable", Drawable.class);
                method.setAccessible(true);
                method.invoke(this, drawable);
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.setImageDrawable(drawable);
        }

    }
}
