/*
 * Works as a trampoline: onCreate starts the HOME intent in a new task and finishes at once, so
 * this activity never shows a screen of its own.
 */
package com.baidu.launcher.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by "set as default" in the settings: sends the home intent, so that the system's chooser
 * lets the user pick this launcher as the default home, and closes.
 */
public class SetDefaultHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no default home set, the system asks the user which home to use; otherwise the
        // current default home simply comes up.
        startActivity(intent);
        finish();
    }
}
