package com.galnolor.fileexplorer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * ImageView that skips the update when the same Drawable instance is set again.
 */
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
            Field field = ImageView.class.getDeclaredField("mDrawable");
            field.setAccessible(true);
            Field field1 = ImageView.class.getDeclaredField("mResource");
            field1.setAccessible(true);
            Field field2 = ImageView.class.getDeclaredField("mUri");
            field2.setAccessible(true);
            if (field.get(this) != drawable) {
                // Clears the resource id and URI so the view is backed by this drawable alone.
                field1.set(this, 0);
                field2.set(this, null);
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
