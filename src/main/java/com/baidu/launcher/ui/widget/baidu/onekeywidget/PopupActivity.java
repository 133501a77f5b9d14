/*
 * Shows a popup that lists apps with a memory bar, and offers three actions: clean memory with one
 * button, kill one app by tapping it, or switch to a lock mode where taps mark apps to keep.
 * Memory figures come from MemoryManager, and the PopupHandler is handed to its clean, kill and
 * refresh calls. CLEAN_FLOAT and UPDATE messages are posted to that handler. A clean runs through
 * cleanState: 0 is idle, 1 slides the bar down to zero, and 2 raises it to the real usage after
 * cleaning, after which finishClean returns the state to 0. onResume registers the update receiver
 * and onPause unregisters it, so the two must stay paired.
 */
package com.baidu.launcher.ui.widget.baidu.onekeywidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 点击一键清理的弹出对话框
 */
public class PopupActivity extends Activity
{
    /**
     * Mode 0 is normal, where taps kill apps; mode 1 is lock mode, where taps toggle an app's lock
     * instead.
     */
    private static final int MODE_NORMAL = 0;

    /**
     * Elements must be AppItemTag, because countLocked and saveLockApps cast the raw list to
     * List<AppItemTag>; saveLockApps also sorts it, so the tags must be Comparable.
     */
    List apps;
    AppListAdapter adapter;
    GridView gridView;
    private int mode = MODE_NORMAL;
    private int lockedCount = 0;
    private TextView tipsView;
    private ImageView modeButton;
    private ImageView memoryBar;
    private TextView tipsText;

    private TextView remainText;
    private TextView useText;
    private View progressLayout;
    private ImageButton cleanButton;
    /**
     * Reused for every tips message and cleared with setLength(0) before each one.
     */
    private StringBuilder textBuilder = new StringBuilder();
    MemoryManager memoryManager;
    /**
     * The percent drawn during the clean animation; while cleanState is 1 or 2 it differs from the
     * real usage.
     */
    private int displayedPercent;
    /**
     * 0 is idle, 1 is falling and 2 is rising; updateMemoryTexts writes nothing unless this is 0.
     */
    int cleanState = 0;

    /**
     * usedMemory plus freeMemory is the divisor of every percent computed here, so a zero sum
     * throws ArithmeticException.
     */
    int usedMemory;
    int freeMemory;
    /**
     * Decoded lazily once and read only for its width, which is the minimum width of the bar.
     */
    private Bitmap memoryBitmap;
    /**
     * Percent points moved per animateStep. From 70% the fall takes 18 steps: step 17 shows 2, and
     * step 18 would give -2, which is clamped to 0.
     */
    private int stepSize = 4;
    /**
     * Set by onPause and by the clean-done message, cleared by startClean. animateStep reaches
     * finishClean from state 2 only while this is true.
     */
    boolean paused = false;
    /**
     * Cleared by finishClean so that updateMemoryTexts stops replacing the clean result in
     * tipsText with the used percent.
     */
    boolean showPercent = true;
    View progressPanel;

    /**
     * Rebuilds tipsText as the used-memory label followed by the percent and "%".
     */
    private void showUsedPercent(int percent)
    {
        textBuilder.setLength(0);
        textBuilder.append(getString(R.string.Used_memory) + percent + "%");
        tipsText.setText(textBuilder.toString());
    }

    /**
     * appItem must be an ImageView whose tag is an AppItemTag. The new lock state stays on the tag
     * until saveLockApps copies it to MemoryManager when lock mode ends.
     */
    private void toggleAppLock(View appItem)
    {
        AppItemTag appTag = (AppItemTag) appItem.getTag();
        if (appTag.isLocked())
        {
            // locked, toggle to unlock
            ((ImageView) appItem).setImageResource(R.drawable.item_app_lock_off);
            appTag.setLocked(false);
        }
        else
        {
            // unlocked, toggle to lock
            ((ImageView) appItem).setImageResource(R.drawable.item_app_lock_on);
            appTag.setLocked(true);
        }
        updateTips();
    }

    /**
     * Must run after setContentView, because every view is looked up by id; apps starts empty
     * here.
     */
    private void initViews()
    {
        apps = new ArrayList();
        adapter = new AppListAdapter(this);
        tipsView = (TextView) findViewById(R.id.pop_tips_tv);
        modeButton = (ImageView) findViewById(R.id.pop_mode_btn);
        progressPanel = findViewById(R.id.progressPanel);
        gridView = (GridView) findViewById(R.id.pop_gridview);
        memoryBar = (ImageView) findViewById(R.id.memoryBar);
        memoryBar.setMinimumWidth(225);
        cleanButton = (ImageButton) findViewById(R.id.footer_onekeyBtn);
        tipsText = (TextView) findViewById(R.id.tipsTV);
        remainText = (TextView) findViewById(R.id.remainTV);
        useText = (TextView) findViewById(R.id.useTV);
        progressLayout = findViewById(R.id.progressLayout);

        modeButton.setOnClickListener(new ModeClickListener(this));
        cleanButton.setOnClickListener(new CleanClickListener(this));
    }

    /**
     * Chooses the bar image by threshold: below 80 gives progress_1, 80 to 89 gives progress_2,
     * and 90 or more gives progress_3.
     */
    final void updateMemoryBar(int percent)
    {
        if (memoryBitmap == null)
        {
            memoryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_1);
        }

        if (percent < 80)
        {
            memoryBar.setImageResource(R.drawable.progress_1);
        }
        else if (percent < 90)
        {
            memoryBar.setImageResource(R.drawable.progress_2);
        }
        else
        {
            memoryBar.setImageResource(R.drawable.progress_3);
        }
        int width = progressLayout.getMeasuredWidth();
        if (width != 0)
        {
            // Example: a 300 px layout at 50% gives 150; at 0% the width is raised to the bitmap's
            // width so the bar never vanishes.
            int barWidth = (int) (width * (percent / 100.0f));
            if (barWidth <= memoryBitmap.getWidth())
                barWidth = memoryBitmap.getWidth();
            memoryBar.getLayoutParams().width = barWidth;
        }
        else
        {
            // Reached before progressLayout has been measured, for example from onCreate, so a
            // fixed width is used.
            memoryBar.getLayoutParams().width = 250;
        }

    }

    // mode : 0, to 1
    // mode : 1, to 0
    final void toggleMode()
    {
        // Entering lock mode disables the clean button and shows the lock count. Leaving it
        // restores the button and persists the locks through saveLockApps. Both branches end in
        // refreshList.
        switch (mode)
        {
        case MODE_NORMAL:
            mode = 1;
            modeButton.setImageResource(R.drawable.pop_mode_ok);
            updateTips();
            cleanButton.setEnabled(false);
            break;
        case 1:
            mode = MODE_NORMAL;
            modeButton.setImageResource(R.drawable.pop_mode_lock);
            tipsView.setText(R.string.pop_tips_normal_mode);
            cleanButton.setEnabled(true);
            saveLockApps();
            break;
        default:
        }
        // refresh list after mode toggling
        refreshList();
    }

    /**
     * Recomputes memory, then sets the adapter again so the grid rebuilds from the current apps
     * list.
     */
    final void refreshList()
    {
        refreshMemory();
        adapter.setApps(apps);
        gridView.setAdapter(adapter);
    }

    /**
     * Pending UPDATE and CLEAN_FLOAT messages are removed first so an earlier animation or delayed
     * refresh does not overlap this one. If a clean is already running, the status is shown and
     * UPDATE is retried after 5 s. Stats are reported in both cases.
     */
    final void startClean()
    {
        handler.removeMessages(UPDATE);
        handler.removeMessages(CLEAN_FLOAT);
        if (memoryManager.isCleaning())
        {
            tipsText.setText(getString(R.string.tips_system_clean_status));
            Message msg = handler.obtainMessage();
            msg.what = UPDATE;
            handler.removeMessages(msg.what);
            handler.sendMessageDelayed(msg, 5000);
        }
        else
        {
            // Must be cleared before cleanAll, or a stale true left by onPause or an earlier clean
            // would end the rising phase as soon as it reaches its target.
            paused = false;
            memoryManager.prepareClean();

            memoryManager.cleanAll(handler);
            startCleanAnimation();
        }
        StatsReporter.reportOneKeyClean(this);
    }

    private void countLocked()
    {
        // Recounted from scratch on every call, so duplicates in apps are counted once per entry.
        lockedCount = 0;
        for (AppItemTag app : (List<AppItemTag>) apps)
        {
            if (app.isLocked())
            {
                lockedCount++;
            }
        }
    }

    // refresh tips after toggle
    private void updateTips()
    {
        countLocked();
        if (lockedCount == 0)
        {
            tipsView.setText(R.string.pop_tips_lock_mode);
        }
        else
        {
            // The count is placed between head and tail strings; for example, three locked apps
            // give head + 3 + tail.
            tipsView.setText(getResources().getString(R.string.pop_tips_lock_mode_head) + lockedCount
                    + getResources().getString(R.string.pop_tips_lock_mode_end));
        }
    }

    /**
     * 保存选中的锁定APP
     */
    private void saveLockApps()
    {
        // Each tag's lock state is mirrored into MemoryManager by add or remove, so unlocked apps
        // are also dropped from the saved set.
        for (AppItemTag app : (List<AppItemTag>) apps)
        {
            if (app.isLocked())
            {
                memoryManager.addLockedApp(app.getAppInfo());
            }
            else
            {
                memoryManager.removeLockedApp(app.getAppInfo());
            }
        }
        // Sorted after the sync; MemoryManager then persists the locked set.
        Collections.sort(apps);
        DebugLog.debug("PopupActivity", "saveLockApps");
        memoryManager.saveLockedApps();
    }



    final void refreshMemory()
    {

        // Used memory is total minus free. For example, total 500 and free 200 give used 300 and a
        // bar at 300*100/500 = 60 with integer division.
        usedMemory = (int) (memoryManager.getTotalMemory() - memoryManager.getFreeMemory());
        freeMemory = (int) memoryManager.getFreeMemory();
        updateMemoryBar(usedMemory * 100 / (usedMemory + freeMemory));
        updateMemoryTexts();
    }

    final void updateMemoryTexts()
    {
        // Skipped while a clean animation runs so the numbers do not jump under the moving bar.
        if (cleanState == 0)
        {
            useText.setVisibility(View.VISIBLE);
            useText.setText(usedMemory + "MB");
            remainText.setText(freeMemory + "MB");
            remainText.getMeasuredWidth();
            remainText.setVisibility(View.VISIBLE);
            if (showPercent)
            {
                showUsedPercent((usedMemory * 100 / (freeMemory + usedMemory)));
            }
        }

    }

    // 平滑进度条效果
    final void animateStep()
    {
        // In state 1 the percent drops by stepSize, and on the step that would go negative it is
        // clamped to 0 and the state switches to 2. In state 2 memory is read again each step and
        // the percent rises until it is capped at current usage. For example, a target of 45 with
        // 44 shown gives 48, which is capped to 45.
        if (1 == cleanState)
        {
            displayedPercent -= stepSize;
            if (displayedPercent < 0)
            {
                displayedPercent = 0;
                cleanState = 2;
            }
            showUsedPercent(displayedPercent);
            updateMemoryBar(displayedPercent);

        }

        else if (2 == cleanState)
        {
            displayedPercent += stepSize;
            // Reading memory on every step lets the target follow the system as cleaning frees
            // memory.
            freeMemory = (int) (memoryManager.getFreeMemory());
            usedMemory = (int) (memoryManager.getTotalMemory() - freeMemory);
            int curPercent = usedMemory * 100 / (freeMemory + usedMemory);

            if (displayedPercent > curPercent)
            {
                displayedPercent = curPercent;
                // Only a step that reaches the target can finish the clean; until paused is set,
                // the bar holds at the target.
                if (paused)
                {
                    finishClean();
                    return;
                }
            }

            showUsedPercent(displayedPercent);
            updateMemoryBar(displayedPercent);

        }
    }

    private void startCleanAnimation()
    {
        // The first CLEAN_FLOAT is posted 40 ms out; cleanState and the start percent are set in
        // the same call.
        Message msg = handler.obtainMessage();
        msg.what = CLEAN_FLOAT;
        handler.sendMessageDelayed(msg, 40);
        cleanButton.setEnabled(false);
        remainText.setVisibility(View.INVISIBLE);
        useText.setVisibility(View.INVISIBLE);
        cleanState = 1;
        // Starts from the last known figures; for example, 300 used and 200 free start the fall at
        // 60.
        displayedPercent = (usedMemory * 100 / (usedMemory + freeMemory));

    }

    private void finishClean()
    {
        // Asks MemoryManager to refresh the apps, stops the animation messages, restores the texts
        // and the button, then returns cleanState to 0 so animateStep stops acting.
        memoryManager.refreshApps(handler);
        handler.removeMessages(CLEAN_FLOAT);
        remainText.setVisibility(View.VISIBLE);
        useText.setVisibility(View.VISIBLE);
        cleanButton.setEnabled(true);
        cleanButton.setImageResource(R.drawable.onekeyclear_bg);
        cleanState = 0;
        // With showPercent false, updateMemoryTexts shows only the MB values and leaves tipsText
        // for the result message below.
        showPercent = false;
        updateMemoryTexts();

        int killNum = memoryManager.getKilledCount();
        textBuilder.setLength(0);
        // A kill count of 0 shows the optimum-status message; otherwise the count is placed
        // between head and tail strings.
        if (killNum == 0)
        {
            textBuilder.append(getString(R.string.tips_optimum_status));
        }
        else
        {
            textBuilder.append(getString(R.string.tips_after_opti_head) + killNum
                    + getString(R.string.tips_after_opti_end));
        }
        tipsText.setText(textBuilder.toString());
        Message msg = handler.obtainMessage();
        msg.what = UPDATE;
        // UPDATE is posted 5 s later; startClean removes it if a new clean starts first.
        handler.sendMessageDelayed(msg, 5000);
    }

    /**
     * @return the mode
     */
    public int getMode()
    {
        return mode;
    }

    /**
     * The Handler is handed to MemoryManager's cleanAll, killApp and refreshApps, and CLEAN_FLOAT
     * and UPDATE messages are posted to it.
     */
    Handler handler = new PopupHandler(this);
    private static final int CLEAN_FLOAT = 10004;
    private static final int UPDATE = 1005;

    /**
     * A down touch outside the decor view's hit rect finishes the activity. The event is still
     * passed to super either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY()))
        {
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
            finish();
            }//如果触摸位置在窗口的外面，则销毁该Activity
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle)
    {

        // initViews must follow setContentView. The memory figures come from intent extras
        // whenever any extras exist, and missing keys then read as 0. Otherwise they come from
        // MemoryManager.
        super.onCreate(icicle);
        setContentView(R.layout.widget_onekey_activity);
        initViews();
        memoryManager = MemoryManager.getInstance(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            usedMemory = extras.getInt("com.baidu.launcher.memoryUsedSize");
            freeMemory = extras.getInt("com.baidu.launcher.memoryFreeSize");
        }
        else
        {
            usedMemory = (int) (memoryManager.getTotalMemory() - memoryManager.getFreeMemory());
            freeMemory = (int) memoryManager.getFreeMemory();
        }
        // set progress bar shape. and interval
        updateMemoryBar(usedMemory * 100 / (usedMemory + freeMemory));
        updateMemoryTexts();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // item click callback
    public void onItemClick(View v)
    {
        // v's tag must be an AppItemTag; its parent view is the one that is animated.
        AppItemTag app = (AppItemTag) v.getTag();
        View parent = (View) v.getParent();

        switch (mode)
        {
        case MODE_NORMAL:
            // normal mode
            if (app.getAppInfo().locked)
            {
                // lock app
                parent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
            }
            else
            {
                // normal app
                DebugLog.debug("PopupActivity", "updateUI delete:" + app.getLabel());
                // The kill is requested at once; FadeOutListener receives the app for the end of
                // the fade-out.
                memoryManager.killApp(handler, app.getAppInfo());
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                anim.setAnimationListener(new FadeOutListener(this, app));
                parent.startAnimation(anim);
                StatsReporter.reportSingleKill(this);
            }
            break;
        // In lock mode a tap only toggles the lock; nothing is killed.
        case 1:
            // lock mode
            toggleAppLock(v);
            break;
        default:
        }
    }

    @Override
    protected void onPause()
    {
        // Setting cleanState to 0 makes any further animateStep call do nothing, and paused is
        // set. The receiver registered in onResume is unregistered here.
        super.onPause();
        cleanState = 0;
        paused = true;
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onResume()
    {
        // Registers for UPDATE_WIDGET broadcasts until onPause. Apps are refreshed from
        // MemoryManager except in lock mode, then the list and memory are redrawn.
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.launcher.action.UPDATE_WIDGET");
        registerReceiver(updateReceiver, intentFilter);
        if (1 != mode)
        {
            memoryManager.refreshApps(handler);
        }
        refreshList();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Leaving the app, for example by pressing Home, closes the popup.
        finish();
    }

    /**
     * Registered in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver updateReceiver = new UpdateReceiver(this);

}
