package com.alrorex.android.base;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A fragment tag and back stack name unique to the container and screen code.
     */
    public String makeFragmentName(int containerViewId, int id) {
        return "android:switcher:" + containerViewId + ":" + id;
    }
}
