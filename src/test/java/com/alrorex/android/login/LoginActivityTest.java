package com.alrorex.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrorex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsTheLoginScreen() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText_device_identifier).getVisibility());
        assertTrue(activity.findViewById(R.id.button_log_in).isShown());
        assertTrue(activity.findViewById(R.id.linearLayout_buttons_container).isShown());
    }
}
