package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.launcher.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    /** W4: the popup lists the running apps; a tap kills one, a locked one is spared, clean all reports the count. */
    @Test
    public void listsKillsLocksAndCleans() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager shadowAm = shadowOf(am);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1000L << 20;
        memory.availMem = 400L << 20;
        shadowAm.setMemoryInfo(memory);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (String pkg : new String[] {"com.example.mail", "com.example.maps"}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 0, new String[] {pkg});
            processes.add(process);
        }
        shadowAm.setProcesses(processes);

        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = popup.findViewById(R.id.pop_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("600MB", ((TextView) popup.findViewById(R.id.useTV)).getText().toString());

        icon(grid, 1).performClick();
        assertEquals("com.example.maps", shadowAm.getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getAdapter().getCount());

        popup.findViewById(R.id.pop_mode_btn).performClick();
        icon(grid, 0).performClick();
        popup.findViewById(R.id.pop_mode_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // mail is locked now: a tap only shakes it.
        icon(grid, 0).performClick();
        assertEquals("com.example.maps", shadowAm.getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getAdapter().getCount());

        popup.findViewById(R.id.footer_onekeyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(popup.getString(R.string.tips_after_opti_head) + 1 + popup.getString(R.string.tips_after_opti_end),
                ((TextView) popup.findViewById(R.id.tipsTV)).getText().toString());
    }

    private static View icon(GridView grid, int position) {
        return ((ViewGroup) grid.getAdapter().getView(position, null, grid)).getChildAt(0);
    }
}
