/*
 * Holds the WorkspaceManager created in onCreate and passes the back key, the home key, the menu
 * and activity results on to it or its HomeView. onCreate registers the shared AppsDataManager,
 * ThemeChangeReceiver and UpdateManager singletons as receivers on this activity and makes the
 * HomeView their listener; onDestroy undoes those registrations. Activities started for a result
 * carry request codes that onActivityResult maps back to HomeView calls. Code 7 belongs to the app
 * picker, whose callback waits in a field until the result comes back.
 */
package com.baidu.launcher.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.WorkspaceDataManager;
import com.baidu.launcher.service.BusinessIntentService;
import com.baidu.launcher.ui.homeview.HomeView;
import com.baidu.launcher.ui.manager.ViewTransitionParams;
import com.baidu.launcher.ui.workspace.WorkspaceManager;
import com.baidu.launcher.update.UpdateManager;
import com.baidu.launcher.ui.widget.baidu.freehome.FreeHomeManager;
import com.baidu.launcher.ui.widget.baidu.quicklauncher.QuickLauncherManager;

import java.util.ArrayList;

/**
 * The home screen activity: sets the launcher's layout and connects the program's parts. The
 * keys, the menu and the results of the activities the views start go to the view manager and
 * the home view.
 */
public class Launcher extends Activity implements View.OnClickListener {
    private WorkspaceManager workspaceManager;
    private PopupWindow menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        // Created right after the layout is set, because everything below reaches the home view
        // and the widget host through it.
        workspaceManager = new WorkspaceManager(this);
        // The launch-time business setup: the first start is counted, the strategy fetched.
        startService(new Intent(this, BusinessIntentService.class).putExtra("type", "launcherinit"));
        // The app data starts loading when it is first asked for; it follows package changes.
        AppsDataManager apps = AppsDataManager.getInstance(this);
        // Package broadcasts carry the package name as a package: URI, so this filter matches them
        // only because of the data scheme.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(apps, filter);
        // A separate filter is needed because the external-apps broadcasts carry no data, and a
        // filter that requires the package scheme would never match them.
        filter = new IntentFilter(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(apps, filter);
        // The widget host listens from creation to destruction and is matched by stopListening in
        // onDestroy, not tied to resume and pause.
        workspaceManager.getAppWidgetHost().startListening();
        // The home view hears of app and home item changes, and of theme changes.
        HomeView home = workspaceManager.getHomeView();
        apps.addListener(home);
        WorkspaceDataManager.getInstance(this).setOnDataListener(home);
        ThemeChangeReceiver themes = ThemeChangeReceiver.getInstance(this);
        themes.addListener(home);
        registerReceiver(themes, new IntentFilter("com.baidu.launcher.theme.changed"));
        // The update notification's touch comes back as this broadcast.
        registerReceiver(UpdateManager.getInstance(getApplicationContext()),
                new IntentFilter("com.baidu.launcher.update_confirm"));
        // Handles the extra when the activity is created; onNewIntent does the same for an
        // instance that is already running.
        addFreeHome(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        workspaceManager.getHomeView().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        workspaceManager.getHomeView().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here; unregistering one that was
        // never registered would throw.
        unregisterReceiver(AppsDataManager.getInstance(this));
        unregisterReceiver(ThemeChangeReceiver.getInstance(this));
        unregisterReceiver(UpdateManager.getInstance(getApplicationContext()));
        AppsDataManager.getInstance(this).removeListener(workspaceManager.getHomeView());
        // Clears every theme listener, not only this home view.
        ThemeChangeReceiver.getInstance(this).clearListeners();
        workspaceManager.getAppWidgetHost().stopListening();
    }

    public WorkspaceManager getWorkspaceManager() {
        return workspaceManager;
    }

    /**
     * Starts an activity in its own task; false, with a toast, when it cannot be started. tag is
     * the item that asked for it.
     */
    public boolean startActivityInNewTask(Intent intent, Object tag) {
        // The flag is added to the caller's own intent object, which is changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            // Only intents that name a component are recorded for the quick launcher; implicit
            // intents and choosers are not.
            if (intent.getComponent() != null) {
                QuickLauncherManager.getInstance(this).recordLaunch(intent.getComponent());
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
        // Reached only through one of the two catches, since success has already returned.
        DebugLog.error("Launcher", "cannot start " + intent + " for " + tag);
        return false;
    }

    /** Starts an activity whose result comes back to onActivityResult; a toast if it cannot. */
    public void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /** Offers a short text about the launcher to the apps that share text. */
    public void shareLauncher() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        // Goes through startActivityInNewTask, so a missing share target gives a toast instead of
        // a crash; no item asked, so tag is null.
        startActivityInNewTask(Intent.createChooser(intent, getString(R.string.share_title)),
                null);
    }

    /**
     * 1: a shortcut made by a CREATE_SHORTCUT activity; 3: a widget from the system picker, which
     * may need its configure activity; 2: a configured system widget; 6: a configured preset
     * widget.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one without data ends here before the request code is looked at.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                workspaceManager.getHomeView().handleIntent(data);
                break;
            case 2:
                workspaceManager.getHomeView().placeNewWidget(data);
                break;
            case 3:
                workspaceManager.getHomeView().configureOrPlaceWidget(data);
                break;
            case 6:
                workspaceManager.getHomeView().addWidgetFromIntent(data);
                break;
            // 7: the app picker opened by pickApps.
            case 7:
                onAppsPicked(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default behaviour, which would finish the activity; the back key is left
        // entirely to the workspace manager.
        workspaceManager.onBackPressed();
    }

    /** The home key pressed while the launcher is in front (not brought there by it). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addFreeHome(intent);
        // A home press arrives as ACTION_MAIN without FLAG_ACTIVITY_BROUGHT_TO_FRONT. A start that
        // only brought the task forward carries the flag and is ignored here.
        if (Intent.ACTION_MAIN.equals(intent.getAction())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            // The menu closes first so it does not stay on top of the view that onHomePressed
            // shows.
            closeMenu();
            workspaceManager.onHomePressed();
        }
        // The settings' exit entry, after clearing the preferred home: the launcher closes.
        if (intent.getBooleanExtra("exit", false)) {
            finish();
        }
        // The settings' "desktop_move" (ActionDispatcher 103) opens the screen manager, where the
        // pages are moved.
        if (intent.getIntExtra("action", 0) == 103) {
            workspaceManager.showView(R.id.preview, new ViewTransitionParams());
        }
    }

    /** The menu key opens and closes the menu of the view shown. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is taken; every other key keeps the default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyUp(keyCode, event);
        }
        // closeMenu returns true only when it dismissed a menu that was showing, so one press
        // closes the menu and the next opens a new one.
        if (!closeMenu()) {
            View content = workspaceManager.createMenuView(this);
            // A view without a menu gives null and nothing is shown, yet the key is still
            // consumed.
            if (content != null) {
                // The popup is focusable so it receives keys. Setting a background drawable lets
                // the back key and outside touches dismiss it.
                menu = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Black with alpha 0xcc, about 80% opaque (204/255).
                menu.setBackgroundDrawable(new ColorDrawable(0xcc000000));
                menu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        }
        return true;
    }

    /** A menu entry was tapped. */
    @Override
    public void onClick(View item) {
        // The menu is closed before the item is handled, so anything the item opens is not covered
        // by the popup.
        closeMenu();
        workspaceManager.onMenuItemClick(item);
    }

    /** Waits for the apps picked by {@link #pickApps}. */
    private AppSelectionCallback appSelectionCallback;

    /**
     * Opens the app picker; the picked apps go to callback as launch intents. multiple allows up
     * to max apps, else one.
     */
    public void pickApps(AppSelectionCallback callback, boolean multiple, int max) {
        // Only one callback waits at a time; a second pickApps before the first result replaces
        // it.
        appSelectionCallback = callback;
        Intent intent = new Intent(this, SelectAppMultiChoise.class);
        // A single pick always sends 1 and ignores max, so pickApps(cb, false, 5) asks for one
        // app.
        intent.putExtra("max_count", multiple ? max : 1);
        startActivityForResultSafely(intent, 7);
    }

    private void onAppsPicked(Intent data) {
        // Each picked ComponentName becomes an ACTION_MAIN intent with CATEGORY_LAUNCHER, the same
        // form that a launcher icon starts.
        ArrayList<ComponentName> picked = data.getParcelableArrayListExtra("select_items");
        ArrayList<Intent> intents = new ArrayList<Intent>();
        if (picked != null) {
            for (ComponentName component : picked) {
                intents.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(component));
            }
        }
        // Cleared after use, so a later result cannot reach an old caller. A cancelled picker
        // returns at the RESULT_OK check and leaves the callback waiting.
        if (appSelectionCallback != null) {
            appSelectionCallback.refreshIcons(intents);
            appSelectionCallback = null;
        }
    }

    /** "AddFreeHome" (settings, theme icon popup): place a free-home widget, which asks for its template. */
    private void addFreeHome(Intent intent) {
        if (intent != null && intent.getBooleanExtra("AddFreeHome", false)) {
            // The extra is removed from the intent object, so a later pass over the same intent
            // does not place a second widget.
            intent.removeExtra("AddFreeHome");
            workspaceManager.getHomeView().setPendingInfo(AppsDataManager.getInstance(this)
                    .getCachedItemByType(FreeHomeManager.WIDGET_TYPE));
        }
    }

    private boolean closeMenu() {
        // False when there is no menu or it is already hidden, which lets onKeyUp open a new one.
        if (menu == null || !menu.isShowing()) {
            return false;
        }
        menu.dismiss();
        // Dropped after dismissal, so each open builds a new PopupWindow around the current view's
        // menu.
        menu = null;
        return true;
    }
}
