/*
 * Draws nothing and holds no state: onCreate calls finish right after the superclass call, so
 * every start of this activity ends at once.
 */
package com.baidu.launcher.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * A second HOME activity of this package, disabled in the manifest. LauncherPreference enables it
 * for a moment so that the system forgets the chosen home and asks again; started, it just closes.
 */
public class DefaultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
