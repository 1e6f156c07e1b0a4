/*
 * Base activity that gives the window a plain background and, after creation, tries to make the
 * window opaque through a hidden platform method.
 */
package com.snail.jj.block;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.snail.jj.R;

import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color 0 is fully transparent, so the decor view's bg_color set next is what shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.bg_color));
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, so it takes effect after any subclass onCreate.
        convertActivityFromTranslucent();
    }

    /**
     * 通过反射调用隐藏的 Activity.convertFromTranslucent()，失败时忽略
     */
    public void convertActivityFromTranslucent() {
        try {
            // Looked up on Activity.class because the method is declared there. The Throwable
            // catch ignores a missing method or a denied access.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Throwable t) {
        }
    }

}
