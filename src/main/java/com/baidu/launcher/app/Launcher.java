package com.baidu.launcher.app;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.launcher.R;

/**
 * The home screen activity: sets the launcher's layout and connects the program's parts.
 */
public class Launcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
    }
}
