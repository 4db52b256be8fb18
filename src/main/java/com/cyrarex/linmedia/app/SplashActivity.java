/*
 * Passes the launching intent's extras unchanged to MainActivity. They are copied only when there
 * are any, and the activity then finishes, so the splash does not stay in the back stack.
 */
package com.cyrarex.linmedia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher and push-open target: hands its intent extras (such as the "Message" deep link) on to
 * MainActivity and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainActivity.class);
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent with no extras, so the copy is skipped then.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TOP replaces a running MainActivity, so it reads the new extras in onStart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
