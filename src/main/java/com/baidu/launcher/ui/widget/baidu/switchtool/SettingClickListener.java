/*
 * Opens the full switch layer from the widget bar's setting button, finding the layer among the
 * hosting activity's views.
 */
package com.baidu.launcher.ui.widget.baidu.switchtool;

import android.app.Activity;
import android.view.View;

import com.baidu.launcher.R;

/** The bar's setting button: the launcher's switch layer shows all switches in place of the bar. */
class SettingClickListener implements View.OnClickListener {
    private final SwitchWidgetBar bar;

    SettingClickListener(SwitchWidgetBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the bar's context to be an activity.
        SwitchExtLayer layer = (SwitchExtLayer) ((Activity) bar.getContext())
                .findViewById(R.id.switch_ext_layer);
        // If the activity has no such layer, the tap does nothing and the bar stays shown.
        if (layer != null) {
            layer.show(bar);
            bar.hideBar();
        }
    }
}
