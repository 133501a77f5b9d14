/*
 * Runs the launcher's app drawer, a panel that shows installed apps, folders and preset items
 * either as a paged grid (AppsCustomizePagedView) or as an indexed list (HeaderListView fed by
 * AppListAdapter, with IndexView as the letter bar). Nearly every branch reads or writes the
 * global LauncherConfig.displayMode, and the mode decides which view, bottom bar and drag targets
 * are live. Data-manager and theme callbacks post runnables to the UI thread. Those runnables
 * either edit the grid in place or start a ReloadTask, which reads everything in the background
 * and refills the shown view, setting dataLoaded when done. onFinishInflate must run before
 * setLauncher, and setLauncher before setViewManager, because each later step uses what the
 * earlier one set.
 */
package com.baidu.launcher.ui.applistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.launcher.R;
import com.baidu.launcher.app.AppListListener;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.app.LauncherApplication;
import com.baidu.launcher.app.ThemeChangeReceiver;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.data.AppsDataListener;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.ui.common.SortDialog;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.editview.ScreenSnapshot;
import com.baidu.launcher.ui.editview.ThumbnailGroup;
import com.baidu.launcher.ui.folder.FolderIcon;
import com.baidu.launcher.ui.manager.ManagedView;
import com.baidu.launcher.ui.manager.ViewManager;
import com.baidu.launcher.ui.manager.ViewTransitionParams;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registered with AppsDataManager and ThemeChangeReceiver in setViewManager, so its callbacks may
 * arrive on other threads; they are turned into posted runnables before they touch views.
 */
public class AppListView extends RelativeLayout implements View.OnClickListener,
		AppListListener, AppsDataListener, AppListCallbacks, ManagedView {

	/**
	 * @Fields launcher : the launcher object for callbacks
	 */
	private Launcher launcher;
	/**
	 * Grid view, looked up in onFinishInflate; isListMode() being true means this view is the one
	 * on screen.
	 */
	AppsCustomizePagedView appsCustomizeView;
	IndexView indexView;
    ImageTextView indexIndicator;
	HeaderListView indexListView;
	AppListAdapter adapter;
	/**
	 * 0 while hidden and 1 once fully shown; onAnimationEnd sets the final value and isOpaque
	 * reads it.
	 */
	float alpha = 0;
	/**
	 * Set only by ReloadTask.onPostExecute and cleared by setMode; onShow starts a reload instead
	 * of a plain refresh while it is false.
	 */
	boolean dataLoaded = false;
	/**
	 * Set by onThemeChanged and cleared when a ReloadTask finishes, so added items are dropped
	 * while a theme reload is pending.
	 */
	boolean reloaded = false;
	private View hideAppPanel;
	private Button hideAppConfirmButton;
	private String renameActionText;
	private View hideAppCancelButton;
	private View bottomPanel;
	private ImageView appMarketButton;
	private ImageView backHomeButton;
	private ImageView appSearchButton;
	private View bottomPanelBackground;
	private View pagedViewIndicator;

	/**
	 * Created on the thread that builds the view, so every runnable posted here runs on the UI
	 * thread in posting order.
	 */
	private Handler handler = new Handler();

	/**
	 * Screen thumbnail strip shown in the drag modes 2 and 5; updateDragTargets adds it to and
	 * removes it from the drag controller.
	 */
	private ScreenSnapshot bottomPane;
	private ImageView thumbnailPrevious;
	private ImageView thumbnailNext;
	ThumbnailGroup thumbnailGroup;
	private DragController dragController;
	private AppStoreList appStoreList;

	private ViewManager viewManager;
	/**
	 * Cached sort dialog; onHide and setMode set it back to null so the next showSortDialog builds
	 * a fresh one.
	 */
	private SortDialog sortDialog;

	private DragDropCallback dropCallback = new DragDropCallback(this);

	/**
	 * Every constructor calls init, so the drawer starts out GONE whichever way it is inflated.
	 */
	public AppListView(Context context) {
		super(context);
		init();
	}

	public AppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void onItemsAdded(ArrayList alapps, int sortType) {
		LogUtil.info("AppListView", "onItemsAdded, mDataLoaded " + dataLoaded
				+ ", mReloaded = " + reloaded);
		if (!dataLoaded || reloaded)
			return;
		
		// Sorting happens inside the posted runnable on the UI thread, after which the refresh is
		// posted again through the view.
		handler.post(new ListChangedRunnable(this, sortType, alapps));
	}

	/**
	 * Lets the static ListChangedRunnable reach the comparator choice for a sort type.
	 */
	static Comparator comparatorFor(AppListView view, int sortType) {
		return view.getComparator(sortType);
	}

	static void postRefresh(AppListView view, ArrayList alapps) {
		view.refreshList(alapps);
	}

	/**
	 * View.post puts the RefreshRunnable behind whatever is already queued on the view, so it runs
	 * after the sort that posted it.
	 */
	private void refreshList(ArrayList alapps) {
		post(new RefreshRunnable(this, alapps));
	}

	/**
	 * Sort types, as the grid reads them: 0 is alphabetic, 1 is install time, 2 is usage, 3 is the
	 * preset order. 4 (manual) and any other value use the default comparator.
	 */
	private Comparator getComparator(int sortType) {
		// The name and default comparators are built on each call from the application's
		// PackageManager; the other two are shared constants.
		return sortType == 2 ? AppsDataManager.USAGE_COMPARATOR
				: sortType == 1 ? AppsDataManager.TIME_COMPARATOR
				: sortType == 0 ? AppsDataManager.getAppNameComparator(mContext.getApplicationContext().getPackageManager())
				: sortType == 3 ? AppsDataManager.presetComparator
				: AppsDataManager.getDefaultComparator(mContext.getApplicationContext().getPackageManager());
	}

	@Override
	public void onItemsRemoved(ArrayList alapps, int sortType) {
		// The removed list and sort type are not used; a full reload rebuilds whichever view is
		// shown.
		new ReloadTask(this).execute();
	}

	@Override
	public void onItemsChanged(ArrayList apps, int category) {
		// A change that arrives during grid edit (mode 1) ends that mode at once: the picked
		// visibility is not kept (commitVisibility(false)) and the visibility map is cleared.
		if (LauncherConfig.displayMode == 1) {
			LauncherConfig.displayMode = 0;
			appsCustomizeView.commitVisibility(false);
			setPagedViewEnabled(false);
		}
		// Example: category 1 or 4 posts AppsRemovedRunnable, 6 posts AppsUpdatedRunnable, and 0
		// posts AppsAddedRunnable.
		switch (category) {
		case 3:
		case 5:
			// For categories 3 and 5 in grid mode, a reload only runs once the paged view already
			// holds items. Categories not listed below are ignored.
			if (isListMode()) {
				if (appsCustomizeView.getItems().size() > 0)
					new ReloadTask(this).execute();
			} else
				new ReloadTask(this).execute();
			break;
		case 0:
			handler.post(new AppsAddedRunnable(this, apps));
			break;
		case 1:
		case 4:
			handler.post(new AppsRemovedRunnable(this, apps));
			break;
		case 6:
			handler.post(new AppsUpdatedRunnable(this, apps));
			break;
		}
	}

	@Override
	public View createMenuView(OnClickListener listener) {

		// No menu is offered in grid edit, grid drag or index edit; index drag (5) still gets one.
		if (LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 4
				|| LauncherConfig.displayMode == 2) {
			return null;
		}

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View menuLayout = inflater.inflate(R.layout.launcher_menu_app, null);

		TextView sort = (TextView) menuLayout.findViewById(R.id.menu_icon_sort);
		sort.setOnClickListener(listener);
		TextView newFolder = (TextView) menuLayout
				.findViewById(R.id.menu_new_folder);
		newFolder.setOnClickListener(listener);
		View setting = menuLayout.findViewById(R.id.menu_settings);
		setting.setOnClickListener(listener);
		View app = menuLayout.findViewById(R.id.menu_app);
		app.setOnClickListener(listener);
		View hideApp = menuLayout.findViewById(R.id.menu_hide_app);
		hideApp.setOnClickListener(listener);

		boolean listMode = isListMode();
		TextView gridMode = (TextView) menuLayout
				.findViewById(R.id.menu_grid_mode);
		gridMode.setOnClickListener(listener);
		TextView indexMode = (TextView) menuLayout
				.findViewById(R.id.menu_index_mode);
		indexMode.setOnClickListener(listener);

		// Only the option to switch to the other layout is shown: the grid offers index mode, and
		// the index list offers grid mode.
		if (listMode) {
			gridMode.setVisibility(View.GONE);
			indexMode.setVisibility(View.VISIBLE);
		} else {
			gridMode.setVisibility(View.VISIBLE);
			indexMode.setVisibility(View.GONE);
		}

		return menuLayout;
	}

	@Override
	public void onMenuItemClick(View view) {
		// Layout switches are saved to config right away so they outlive the session.
		switch (view.getId()) {
		case R.id.menu_icon_sort:
			showSortDialog();
			break;
		case R.id.menu_grid_mode:
			setMode(0);
			LauncherConfig.saveConfig(getContext());
			break;
		case R.id.menu_index_mode:
			setMode(3);
			LauncherConfig.saveConfig(getContext());
			break;
		case R.id.menu_new_folder:
			addNewFolder();
			break;
		case R.id.menu_settings:
			Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
			settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			((Launcher) mContext).startActivityInNewTask(settingIntent, null);
			break;
		case R.id.menu_app:
			Intent appIntent = new Intent(
					Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Launcher) mContext).startActivityInNewTask(appIntent, null);
			break;
		case R.id.menu_hide_app:
			enterEditMode();
			break;
		}
	}

	private void init() {
		// do not show by default
		setVisibility(View.GONE);
		setSoundEffectsEnabled(false);
	}

	// display modes: 0 grid, 1 grid edit, 2 grid drag, 3 index, 4 index edit, 5 index drag
	final boolean isListMode() {
		return LauncherConfig.displayMode == 0 || LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 0
				|| LauncherConfig.displayMode != 4
				&& LauncherConfig.displayMode != 3
				&& LauncherConfig.displayMode != 5;
	}

	private void setDragController(DragController controller) {
		dragController = controller;
		// The bottom pane is looked up by id here, so onFinishInflate must already have run.
		dragController.addDropTarget((ScreenSnapshot) findViewById(R.id.launcher_applist_bottom_pane));
		appsCustomizeView.setDragController(controller);
	}

	@Override
	public void onThemeChanged() {
		// While reloaded is set, onItemsAdded skips updates.
		reloaded = true;
		new ReloadTask(this).execute();
	}

	void setPagedViewEnabled(boolean enabled) {
		// The flag is passed straight to clearVisibilityMap.
		appsCustomizeView.clearVisibilityMap(enabled);
	}

	/**
	 * The direction comes from the current visibility. If the view is visible, it slides up into
	 * place and stays visible; otherwise it slides down by its own height. Both paths end in
	 * onAnimationEnd, either through the animator listener or through View's own callback for
	 * startAnimation.
	 */
	public void setPanelOpen(float alpha, boolean animate) {
		cancelLongPress();
		this.alpha = alpha;
		if (isVisibleNow()) {
			setFocusable(true);
			requestFocus();
			appsCustomizeView.setCurrentPage(0);
			appsCustomizeView.loadPage(0, true);

			if (animate) {
				if (LauncherApplication.isIceCreamSandwichOrLater()) {
					enableHardwareLayer();
					// Starts one drag-layer height below and moves to 0 over 180 ms, so it rises
					// from the bottom edge.
					setTranslationY(viewManager.getDragLayer().getHeight());
					ValueAnimator translationY = ObjectAnimator.ofFloat(this,
							"translationY", 0);
					translationY.setDuration(180);
					translationY.addListener(new ShowAnimationListener(this));
					translationY.start();
				} else {
					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setInterpolator(new DecelerateInterpolator(1.0f));
					animation.setDuration(200);
					startAnimation(animation);
				}
			} else {
				// With no animation, the end-of-animation handling runs at once so the state still
				// settles.
				onAnimationEnd();
			}
			setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				if (LauncherApplication.isIceCreamSandwichOrLater()) {
					enableHardwareLayer();
					ValueAnimator translationY = ObjectAnimator.ofFloat(this,
							"translationY", getHeight());
					translationY.setDuration(200);
					translationY.addListener(new HideAnimationListener(this));
					translationY.start();
				} else {
					TranslateAnimation animation = new TranslateAnimation(
							Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					animation.setInterpolator(new DecelerateInterpolator(1.0f));
					animation.setDuration(200);
					startAnimation(animation);
				}
				// The workspace is snapped to its current screen while the drawer slides away
				// beneath it.
				setSnapshotShown(true);
			} else {
				onAnimationEnd();
			}
		}
	}

	/**
	 * Applied only on hardware-accelerated views. buildLayer can throw, for example when the view
	 * is not attached, and any exception is swallowed so the animation still runs. onAnimationEnd
	 * drops the layer again.
	 */
	private void enableHardwareLayer() {
		if (isHardwareAccelerated()) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
			try {
				buildLayer();
			} catch (Exception e) {
			}
		}
	}

	public void showSortDialog() {
		if (isListMode()) {
			// In grid mode the dialog is rebuilt on every call while sortMode is 4. Otherwise a
			// cached dialog is reused until onHide or setMode clears it.
			if (sortDialog == null || LauncherConfig.listSortType == 4)
				sortDialog = appsCustomizeView.getIconSortDialog();
		} else if (sortDialog == null)
			sortDialog = indexListView.getIconSortDialog();
		// Either getter may give null, in which case nothing is shown.
		if (sortDialog != null)
			sortDialog.show();
	}

	@Override
	public boolean isOpaque() {
		// Reports opaque only once alpha has reached 1, which onAnimationEnd sets after a show.
		return alpha > 0.999f;
	}

	@Override
	protected void onAnimationEnd() {
		if (!isVisibleNow()) {
			setVisibility(View.GONE);
			setFocusable(false);
			alpha = 0.0f;
			appsCustomizeView.resetItemStates();
		} else {
			alpha = 1.0f;
			appsCustomizeView.setIndicatorVisible(false);
		}
		if (LauncherApplication.isIceCreamSandwichOrLater()) {
			// Undoes the hardware layer that enableHardwareLayer set for the slide.
			setLayerType(View.LAYER_TYPE_NONE, null);
		}
		setSnapshotShown(false);
		if (alpha == 0.0f)
			viewManager.showView(R.id.home, new ViewTransitionParams());
	}

	public DragController getDragController() {
		return dragController;
	}

	final void updateVisibility() {
		// Example: mode 1 or 4 shows only the hide-app panel, mode 2 shows only the bottom
		// background, and modes 0, 3 and 5 show the normal bottom panel.
		boolean uninstallOrHide = LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 4;
		boolean swapping = LauncherConfig.displayMode == 2;
		hideAppPanel.setVisibility(uninstallOrHide ? View.VISIBLE : View.GONE);
		bottomPanelBackground.setVisibility(!uninstallOrHide && swapping ? View.VISIBLE
				: View.GONE);
		bottomPanel.setVisibility(!uninstallOrHide && !swapping ? View.VISIBLE
				: View.GONE);
		// The grid is told whether it is on screen and whether the hide-app selection is active;
		// the index list only hides its header.
		if (isListMode()) {
			appsCustomizeView.refreshItems(isVisibleNow(), uninstallOrHide);
		} else
			indexListView.setHeaderVisible(false);
	}

	@Override
	public void setSelectedCount(int count) {
		// The label is read from resources once and reused; a count of 3 gives the label followed
		// by "(3)".
		if (renameActionText == null)
			renameActionText = mContext.getResources().getString(
                    R.string.rename_action);
		hideAppConfirmButton.setText(renameActionText + "(" + count + ")");
	}

	@Override
	public void onSelectionChanged(boolean selected) {
	}

	@Override
	public void onShow(boolean appsButton, Object data) {
		setLoopScroll(LauncherConfig.loopScrollEnabled);
		appsCustomizeView.setCurrentPage(0);
		setVisibility(View.VISIBLE);
		if (dataLoaded) {
			updateVisibility();
		} else
			new ReloadTask(this).execute();
		animateDropIn(this);
	}

	/**
	 * Grows from 1.0 to 1.2 around the centre while fading out over 210 ms. The listener then sets
	 * the view INVISIBLE so it does not snap back after the fade.
	 */
	public void animateDropOut(View view) {
		AnimationSet set = new AnimationSet(true);

		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);

		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setDuration(210);
		set.setInterpolator(new DecelerateInterpolator());

		view.startAnimation(set);

		set.setAnimationListener(new FolderDropAnimationListener(this, view));
	}

	@Override
	public void onDragEnd() {

	}

	@Override
	public void onAppEvent(AppEvent event, Intent intent) {
		// Posted because the event may arrive off the UI thread; the intent is not used, and only
		// folder events have an effect.
		post(new AppEventRunnable(this, event));
	}

	/**
	 * Items without a component name do nothing. The drawer's own package always gets the failure
	 * toast, since canUninstallHome returns false. Any other package opens the system uninstall
	 * screen through ACTION_DELETE with a "package:" URI.
	 */
	public void uninstallApp(AppInfo2 info) {
		ComponentName cn = info.componentName;
		if (cn != null) {
			if (cn.getPackageName().equals(launcher.getPackageName())
					&& !canUninstallHome()) {
				Toast.makeText(mContext,
						R.string.uninstall_home_fail,
						Toast.LENGTH_LONG).show();
			} else {
				Uri packageURI = Uri.parse("package:" + cn.getPackageName());
				Intent uninstallIntent = new Intent(
						Intent.ACTION_DELETE, packageURI);
				launcher.startActivity(uninstallIntent);
			}
		}
	}


	private boolean canUninstallHome() {
		return false;
	}

	/**
	 * Grid modes 0 and 1 become grid drag (2), index mode 3 becomes index drag (5), and other
	 * modes stay as they are. The thumbnails are then shown with no highlight and no drop page
	 * (-1).
	 */
	public void prepareDrag() {
		if (LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 0) {
			LauncherConfig.displayMode = 2;
		} else if (LauncherConfig.displayMode == 3) {
			LauncherConfig.displayMode = 5;
		}
		updateBottomBar();
		thumbnailGroup.hideHighlights();
		thumbnailGroup.setCurrentDropPage(-1);
		thumbnailGroup.reveal();
		updateDragTargets();
	}

	@Override
	public void onDragStarted(View view, Object item) {
		// Index edit mode (4) never starts a drag.
		if (LauncherConfig.displayMode == 4)
			return;
		prepareDrag();
		// After prepareDrag, the mode decides the drag source. In grid drag the grid is the source
		// and caches positions, and the status bar height is passed as an offset; in index drag
		// the index list is the source and no offset is passed.
		if (LauncherConfig.displayMode == 2) {
			appsCustomizeView.setDragView(view);
			appsCustomizeView.cacheDragPositions(view);
			dragController.startDrag(view, appsCustomizeView, item, 0,
					viewManager.getStatusBarHeight(), true, true);
		} else if (LauncherConfig.displayMode == 5) {
			dragController.startDrag(view, indexListView, item, 2, 0, true,
					true);
		}

	}

	/**
	 * In either drag mode the thumbnail strip becomes a drop target. In grid drag the grid is also
	 * inserted at the list position where the apps target sat, and it gets scroll callbacks. In
	 * every other mode both are removed and the workspace takes scroll callbacks again.
	 */
	final void updateDragTargets() {
		if (LauncherConfig.displayMode == 2
				|| LauncherConfig.displayMode == 5) {
			int originPosition = viewManager.getDragController().getDropTargets()
					.indexOf(viewManager.getAppsTarget());

			viewManager.getDragController().addDropTarget(bottomPane);
			if (LauncherConfig.displayMode == 2) {
				viewManager.getDragController().insertDropTarget(originPosition,
						appsCustomizeView);
				viewManager.getDragController().addDragScrollListener(appsCustomizeView);
			}
		} else {
			viewManager.getDragController().removeDropTarget(bottomPane);
			viewManager.getDragController()
					.removeDropTarget(appsCustomizeView);
			viewManager.getDragController().addDragScrollListener(
					viewManager.getWorkspace());
		}
	}


	@Override
	public void onHide(boolean appsButton, Object data) {
		if (appsButton) {
			animateDropOut(this);
		} else
			setVisibility(View.INVISIBLE);
		if (LauncherConfig.displayMode == 2) {
			LauncherConfig.displayMode = 0;
			updateBottomBar();
			updateDragTargets();
			appsCustomizeView.commitSaveData();
		} else if (LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 4) {
			refreshAfterChange(false, false);
		} else if (LauncherConfig.displayMode == 5) {
			LauncherConfig.displayMode = 3;
			updateBottomBar();
			updateDragTargets();
		}
		// Config is saved and the sort dialog is dropped on every hide, so the next show starts
		// clean.
		appStoreList.dismissAll();
		LauncherConfig.saveConfig(getContext());
		if (sortDialog != null && sortDialog.isShowing())
			sortDialog.dismiss();
		sortDialog = null;
	}

	@Override
	public void onDragEnd(View view, boolean success) {
		// Read before the mode is put back, because the reset below overwrites the value this
		// check needs.
		boolean change = LauncherConfig.displayMode == 2
				|| LauncherConfig.displayMode == 5;
		if (LauncherConfig.displayMode == 2) {
            LauncherConfig.displayMode = 0;
        } else if (LauncherConfig.displayMode == 5) {
            LauncherConfig.displayMode = 3;
        }
		// Drags that did not start in a drag mode need no cleanup.
		if (!change)
			return;
		// A successful drop on a screen thumbnail brings the dragged view back with a grow-in.
		// Otherwise the view is made visible again, unless the drag layer's drop animation is
		// still playing.
		if (success && view instanceof ScreenSnapshot) {
			showWithAnimation(dragController.getDragView(), success);
		} else {
			if (dragController.getDragView() != null
					&& (viewManager.getDragLayer().getDropAnim() == null || (viewManager
							.getDragLayer().getDropAnim() != null && !viewManager
							.getDragLayer().getDropAnim().isRunning())))
				dragController.getDragView().setVisibility(View.VISIBLE);
		}
		// After a thumbnail drop the strip stays for 800 ms before HideAfterDropRunnable restores
		// the bar. Other drops restore it now, and in grid mode they save the item order and the
		// sort type under "SORT".
		if (view instanceof ScreenSnapshot) {
			postDelayed(new HideAfterDropRunnable(this), 800);
		} else {
			thumbnailGroup.conceal();
			updateBottomBar();
			updateDragTargets();
			if (isListMode()) {
				appsCustomizeView.commitSaveData();
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				if (sp != null)
					sp.edit().putInt("SORT", LauncherConfig.listSortType).commit();
			}
		}
	}

	private void showWithAnimation(View view, boolean success) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			if (success) {
				AnimationSet set = new AnimationSet(true);

				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				// Scales from 30% to full size around the centre while fading in, over 500 ms.
				ScaleAnimation scale = new ScaleAnimation(0.3f, 1.f, 0.3f, 1.f,
						Animation.RELATIVE_TO_SELF, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F);

				set.addAnimation(alpha);
				set.addAnimation(scale);
				set.setDuration(500);
				view.startAnimation(set);
			} else {
				view.clearAnimation();
			}
		}
	}

	public boolean isVisibleNow() {
		return getVisibility() == View.VISIBLE;
	}

	public void setLauncher(Launcher launcher) {
		// Uses appsCustomizeView and adapter, so onFinishInflate must already have set them.
		this.launcher = launcher;
		appsCustomizeView.setup(this);
		adapter.attach(this);
	}

	@Override
	protected void onFinishInflate() {
		// Only a missing resource is caught and logged; in that case the fields after the failing
		// lookup stay null.
		try {
			appsCustomizeView = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
			appsCustomizeView.setHapticFeedbackEnabled(false);
			indexListView = (HeaderListView) findViewById(R.id.apps_indexlistview);
			indexListView.setDivider(null);
			adapter = new AppListAdapter(mContext);
			indexIndicator = (ImageTextView) findViewById(R.id.apps_indexIndicator);
			indexIndicator.setVisibility(View.GONE);
			indexIndicator
					.setBitmapId(R.drawable.ic_indexlistview_indicator_folder);

			int indicatorSize = getResources().getDimensionPixelSize(
					R.dimen.apps_list_indexview_indicator_size);
			int indicatorFolderSize = getResources().getDimensionPixelSize(
					R.dimen.apps_list_indexview_indicator_folder_size);
			Rect r = new Rect();
			// Centres the folder bitmap inside the indicator. For example, an indicator size of 60
			// and a folder size of 40 give Rect(10, 10, 50, 50).
			r.set((indicatorSize - indicatorFolderSize) / 2, (indicatorSize - indicatorFolderSize) / 2,
					(indicatorSize + indicatorFolderSize) / 2, (indicatorSize + indicatorFolderSize) / 2);
			indexIndicator.setDstRect(r);

			bottomPane = (ScreenSnapshot) findViewById(R.id.launcher_applist_bottom_pane);
			thumbnailPrevious = (ImageView) findViewById(R.id.thumbnail_previous);
			thumbnailNext = (ImageView) findViewById(R.id.thumbnail_next);
			thumbnailGroup = (ThumbnailGroup) findViewById(R.id.thumbnail_group);
			thumbnailGroup.setNavigationButtons(thumbnailPrevious,
					thumbnailNext);
			hideAppPanel = findViewById(R.id.hideapp);
			hideAppConfirmButton = (Button) findViewById(R.id.hideapp_true_btn);
			hideAppCancelButton = findViewById(R.id.hideapp_cancel_btn);
			hideAppConfirmButton.setOnClickListener(this);
			hideAppCancelButton.setOnClickListener(this);
			bottomPanel = findViewById(R.id.bottom_panel);
			appMarketButton = (ImageView) findViewById(R.id.app_market);
			backHomeButton = (ImageView) findViewById(R.id.back_home);
			appSearchButton = (ImageView) findViewById(R.id.app_search);
			bottomPanelBackground = findViewById(R.id.bottom_panel_bg);
			pagedViewIndicator = findViewById(R.id.paged_view_indicator);

			indexView = (IndexView) findViewById(R.id.apps_indexview);
			indexView.setListener(new IndexListener(this));
			appMarketButton.setOnClickListener(this);
			backHomeButton.setOnClickListener(this);
			appSearchButton.setOnClickListener(this);
			appStoreList = new AppStoreList(mContext);
		} catch (Resources.NotFoundException e) {
			Log.e("AppListView",
					"Can't find necessary layout elements for AppListView");
		}
	}

	@Override
	public void onIndexReset() {
		if (!isListMode())
			indexListView.setHeaderVisible(false);
	}

	public void addNewFolder() {
		// A blank FolderInfo goes to the view manager; the grid learns of the folder later through
		// onAppEvent.
		FolderInfo info = new FolderInfo();
		viewManager.addFolder(info);
	}

	public void setSnapshotShown(boolean shown) {
		if (shown) {
			// true snaps the workspace to the screen it is on; false calls snapToCurrentScreen.
			viewManager.getWorkspace().snapToScreen(
					viewManager.getWorkspace().getCurrentScreen());
		} else
			viewManager.getWorkspace().snapToCurrentScreen();
	}

	@Override
	public void onWorkspaceChanged(int newscreen) {
		// Keeps the thumbnail strip on the same page as the workspace.
		bottomPane.scrollToPage(newscreen);
	}

	public void setLoopScroll(boolean loopScroll) {
		appsCustomizeView.setLoopScroll(loopScroll);
	}

	public void onStoreRefresh() {
		if (appStoreList != null)
			appStoreList.refresh();
	}
	
	private void updateFolderItem(View v) {
		// The view must be a FolderIcon tagged with a FolderInfo. The folder opens without
		// animation, and its launch count is increased and saved.
		final FolderInfo info = (FolderInfo) v.getTag();
		viewManager.openFolder((FolderIcon) v, false);
		info.launchCount++;
		AppsDataManager.getInstance(getContext()).updateItemRecord(
				info);
	}
	
	@Override
	public void onItemClicked(final View view, Object object) {
		if (object instanceof AppInfo2) {
			boolean launchAllowed = false;
			boolean updateUseRecord = false;
			final AppInfo2 appInfo = (AppInfo2) object;
			if (appInfo.isPreset) {
				LogUtil.error("AppListView",
						"preset status " + appInfo.status);
				launchAllowed = BusinessManager.getInstance(mContext).handlePresetClick(
						mContext, appInfo);
			} else {
				switch (appInfo.status) {
				case 3: {
					String packageName = null;
					if (appInfo.id >= 0) {
						if (appInfo != null && appInfo.componentName != null) {
							if (appInfo.componentName.getPackageName() != null) {
								packageName = appInfo.componentName
										.getPackageName();
							}
						}
						if (packageName != null) {
							BusinessManager.getInstance(mContext).reportBusinessClick(
									mContext, packageName,
									appInfo.title.toString(), appInfo.id);
						} else {
							/**
							 * unexpected status here
							 */
							LogUtil.error("AppListView",
									"item click package name null");
						}
					}
					launchAllowed = true;
					updateUseRecord = true;
					appInfo.status = 4;
					view.invalidate();
					break;
				}
				default: {
					launchAllowed = true;
					break;
				}
				}
			}

			if (launchAllowed && LauncherConfig.displayMode != 2) {
				// The app is started; its use count grows only when it did start.
				boolean started = launcher.startActivityInNewTask(appInfo.intent, appInfo);
				if (started) {
					appInfo.launchCount += 1;
					AppsDataManager.getInstance(getContext()).updateItemRecord(
							appInfo);
				}
				if (updateUseRecord && appInfo.componentName != null)
					((Launcher) mContext).getWorkspaceManager()
							.getLaunchTracker().recordLaunch(appInfo.componentName);
				com.baidu.launcher.stats.StatsReporter
						.reportItemClick(
								mContext,
								appInfo.title == null ? ""
										: appInfo.title.toString(),
								appInfo.componentName == null ? ""
										: appInfo.componentName
												.getPackageName());
			}

		} else if (view instanceof FolderIcon) {
			updateFolderItem(view);
		}
	}

	public void setViewManager(ViewManager viewManager) {
		// Needs setLauncher first, since the theme receiver is looked up with the launcher, and
		// needs onFinishInflate for the grid and bottom pane. It registers this view for data and
		// theme callbacks.
		this.viewManager = viewManager;
		appsCustomizeView.setViewManager(this.viewManager);
		setDragController(this.viewManager.getDragController());
		AppsDataManager.getInstance(mContext).addListener(this);
		ThemeChangeReceiver.getInstance(launcher).addCallback(this);
	}

	public void onItemRemoved(DragSource source, View view,
			ItemInfo item) {
		if (item instanceof AppInfo2) {
			// Preset items have no package to uninstall, so they are deleted from the records and
			// the data manager and removed from the shown view at once.
			if (item.isPreset) {
				AppsDataManager.getInstance(mContext).deleteItemRecord(item);
				AppsDataManager.getInstance(mContext).removeItem(item);
				if (isListMode()) {
					appsCustomizeView.removeItem(item);
					appsCustomizeView.getApps().remove(item);
				} else {
					adapter.removeAppItem(item);
				}
				updateVisibility();
			} else {
				// A real app is restored to view after 200 ms while the system uninstall screen
				// opens; if the user confirms, the removal callback later takes the app away.
				postDelayed(new RemoveDelayRunnable(this, item, view), 200);
				uninstallApp((AppInfo2) item);
			}

		} else if (item instanceof FolderInfo) {
			// A busy grid only asks for a relayout; otherwise the folder is removed 200 ms later.
			if (appsCustomizeView.isBusy()) {
				appsCustomizeView.requestRelayout();
			} else {
				handler.postDelayed(new RemoveFolderRunnable(this, item), 200);
			}
		}
		// A drop on the delete zone ends grid drag the same way onDragEnd does.
		if (LauncherConfig.displayMode == 2) {
			LauncherConfig.displayMode = 0;
			thumbnailGroup.conceal();
			updateBottomBar();
			updateDragTargets();
			appsCustomizeView.commitSaveData();
		}
	}

	void resetSortDialog(boolean hidden) {
		// With hidden set, the cache is cleared before the posted dismiss runs, so that runnable
		// finds null and dismisses nothing.
		if (hidden) {
			sortDialog = null;
		}
		handler.post(new SortDialogDismissRunnable(this));
	}

	@Override
	public void onClick(View v) {
		if (v == hideAppConfirmButton) {
			refreshAfterChange(true, true);
		} else if (v == hideAppCancelButton) {
			refreshAfterChange(false, true);
		} else if (v == appMarketButton) {
			appStoreList.showPopup(appMarketButton);
		} else if (v == backHomeButton) {
			ViewTransitionParams transition = new ViewTransitionParams();
			transition.fromHome = true;
			transition.animated = true;
			viewManager.showView(R.id.home, transition);
		} else if (v == appSearchButton) {
			com.baidu.launcher.ui.widget.baidu.searchbar.SearchBarManager
					.getInstance().show(mContext, true);
		}
	}

	void updateBottomBar() {
		// The drag modes 2 and 5 show the thumbnail strip and its background and hide the normal
		// panel; every other mode does the reverse.
		int mode = LauncherConfig.displayMode == 2
				|| LauncherConfig.displayMode == 5 ? 1 : 0;
		bottomPane.setVisibility(mode != 0 ? View.VISIBLE : View.GONE);
		bottomPanelBackground.setVisibility(mode != 0 ? View.VISIBLE
				: View.GONE);
		bottomPanel.setVisibility(mode != 0 ? View.GONE : View.VISIBLE);
	}

	public void refreshAfterChange(boolean confirm, boolean showAll) {
		// The mode returns to its base at once, so calls made before the posted runnable runs
		// already see grid or index mode.
		if (LauncherConfig.displayMode == 1) {
			LauncherConfig.displayMode = 0;
		} else if (LauncherConfig.displayMode == 4) {
			LauncherConfig.displayMode = 3;
		}
		handler.post(new ModeChangeRunnable(this, confirm, showAll));
	}

	public void animateDropIn(View view) {
		AnimationSet set = new AnimationSet(true);

		// Shrinks from 1.2 to 1.0 around the centre while fading from 0.2 to 1 over 210 ms; the
		// listener then loads the neighbouring grid pages.
		ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);

		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(210);
		view.startAnimation(set);

		set.setAnimationListener(new DropAnimationListener(this));
	}

	public AppsCustomizePagedView getAppsView() {
		return appsCustomizeView;
	}

	@Override
	public void onBack() {
		// The base modes go home with an animation, grid drag ends and saves its order, and the
		// edit modes cancel their picks. Index drag (5) ignores back.
		if (LauncherConfig.displayMode == 0
				|| LauncherConfig.displayMode == 3) {
			ViewTransitionParams transition = new ViewTransitionParams();
			transition.fromHome = true;
			transition.animated = true;
			viewManager.showView(R.id.home, transition);
		} else if (LauncherConfig.displayMode == 2) {
			LauncherConfig.displayMode = 0;
			updateBottomBar();
			updateDragTargets();
			appsCustomizeView.commitSaveData();
		} else if (LauncherConfig.displayMode == 1
				|| LauncherConfig.displayMode == 4) {
			refreshAfterChange(false, true);
		}
	}

	public int getID() {
		return R.id.all_apps_view;
	}

	public void adjustPadding(boolean hideStatusBar) {
		// Adds or removes the status bar height from the top padding. For example, top padding 48
		// with a 24 px bar gives 24 when hiding. When showing, negative padding is first clamped
		// to 0, then 24 is added.
		int paddingTop = getPaddingTop();
		if (hideStatusBar) {
			paddingTop -= viewManager.getStatusBarHeight();
			if (paddingTop <= 0)
				paddingTop = 0;
		} else {
			if (paddingTop < 0)
				paddingTop = 0;
			paddingTop += viewManager.getStatusBarHeight();
		}
		setPadding(getPaddingLeft(), paddingTop, getPaddingRight(),
				getPaddingBottom());
		requestLayout();
	}

	public void setMode(int displayMode) {
		// Setting the current mode again does nothing.
		if (LauncherConfig.displayMode != displayMode) {
			LauncherConfig.displayMode = displayMode;
			// Grid edit only refreshes visibility. Index edit turns on the adapter's edit mode
			// with an empty selection. Neither reloads data.
			if (displayMode == 1) {
				updateVisibility();
			} else if (displayMode == 4) {
				adapter.setEditMode(true);
				adapter.clearSelection();
				updateVisibility();
			} else {
				// Any other mode swaps layouts. The grid shows its page indicator; the index list
				// shows its letter bar unless indexedCount is 0, and records its first use in
				// preferences.
				if (isListMode()) {
					pagedViewIndicator.setVisibility(View.VISIBLE);
					indexView.setVisibility(View.GONE);
				} else {
					pagedViewIndicator.setVisibility(View.GONE);
					indexView.setVisibility(LauncherConfig.indexedCount == 0 ? View.GONE: View.VISIBLE);
					if (!LauncherConfig.hasUsedIndexMode) {
						LauncherConfig.hasUsedIndexMode = true;
						LauncherConfig.putBoolean(mContext, "has_use_index_mode", true);
					}
				}
				if (sortDialog != null && sortDialog.isShowing())
					sortDialog.dismiss();
				sortDialog = null;
				indexIndicator.setVisibility(View.GONE);
				adapter.reset();
				// Clearing dataLoaded makes onItemsAdded ignore updates until the reload
				// started below has finished.
				dataLoaded = false;
				appsCustomizeView.resetItemStates();
				appsCustomizeView.clearAllItems();
				if (!isListMode())
					adapter.notifyDataSetChanged();
				// Both views were cleared above, so this reload fills whichever one the new mode
				// shows.
				new ReloadTask(this).execute();
			}
		}
	}
	
	public final void enterEditMode() {
        // Only the base modes enter editing: 0 becomes 1 and 3 becomes 4, and every other mode is
        // left as it is.
        if (LauncherConfig.displayMode == 0) {
            setMode(1);
        } else if (LauncherConfig.displayMode == 3) {
            setMode(4);
        }
    }

	/** Not used by the drawer's drags; kept for the views that hold it. */
	static class DragDropCallback {
		DragDropCallback(AppListView view) {
		}
	}

	/**
	 * Reads the apps, folders and preset items again and fills the grid or the index list (the one
	 * the mode shows, the other is hidden); updates wait until it has finished.
	 */
	static class ReloadTask extends AsyncTask<Void, Void, ArrayList<ItemInfo>> {
		private final AppListView view;

		ReloadTask(AppListView view) {
			this.view = view;
		}

		@Override
		protected ArrayList<ItemInfo> doInBackground(Void... params) {
			AppsDataManager data = AppsDataManager.getInstance(view.getContext());
			ArrayList<ItemInfo> all = new ArrayList<ItemInfo>(data.getApps());
			all.addAll(data.getFolders());
			// The preset (recommended) apps and folders of the list's top level.
			all.addAll(data.getDesktopItems());
			return all;
		}

		@Override
		protected void onPostExecute(ArrayList<ItemInfo> all) {
			boolean grid = view.isListMode();
			view.appsCustomizeView.setVisibility(grid ? View.VISIBLE : View.GONE);
			view.indexListView.setVisibility(grid ? View.GONE : View.VISIBLE);
			view.pagedViewIndicator.setVisibility(grid ? View.VISIBLE : View.GONE);
			// Every non-folder item is cast to AppInfo2 for the grid's app list.
			if (grid) {
				view.indexView.setVisibility(View.GONE);
				AppsCustomizePagedView apps = view.appsCustomizeView;
				apps.clearAllItems();
				for (ItemInfo item : all) {
					if (item instanceof FolderInfo) {
						apps.getFolders().add((FolderInfo) item);
					} else {
						apps.getApps().add((AppInfo2) item);
					}
				}
			} else {
				ArrayList<ItemInfo> top = new ArrayList<ItemInfo>();
				for (ItemInfo item : all) {
					// Only items in container -1000 that are not placeholders reach the index
					// adapter; items with any other container value are left out.
					if (item.container == -1000L && !item.placeholder) {
						top.add(item);
					}
				}
				view.indexListView.initialize(view.adapter, view, view.indexView);
				view.adapter.setEditMode(LauncherConfig.displayMode == 4);
				view.adapter.setItems(top);
				view.indexListView.updateIndex();
			}
			// Reopens onItemsAdded and ends any pending theme reload before the visibility
			// refresh.
			view.dataLoaded = true;
			view.reloaded = false;
			view.updateVisibility();
		}
	}

	/** New items reach the views in the order of the sort type. */
	static class ListChangedRunnable implements Runnable {
		private final AppListView view;
		private final int sortType;
		private final ArrayList list;

		ListChangedRunnable(AppListView view, int sortType, ArrayList list) {
			this.view = view;
			this.sortType = sortType;
			this.list = list;
		}

		@Override
		public void run() {
			// Sorts the caller's list in place, then posts a RefreshRunnable through the view.
			Collections.sort(list, comparatorFor(view, sortType));
			postRefresh(view, list);
		}
	}

	/** The changes of one data update, shown by the grid or by a reload of the index list. */
	abstract static class ChangeRunnable implements Runnable {
		final AppListView view;
		final ArrayList list;

		ChangeRunnable(AppListView view, ArrayList list) {
			this.view = view;
			this.list = list;
		}

		/** Changes the grid's lists; the grid is then shown again. */
		abstract void changeGrid(AppsCustomizePagedView apps);

		@Override
		public void run() {
			// The grid is edited and refreshed in place. The index list has no in-place path, so
			// it ignores the list and reloads everything.
			if (view.isListMode()) {
				AppsCustomizePagedView apps = view.appsCustomizeView;
				changeGrid(apps);
				apps.refreshItems(view.isVisibleNow(), false);
			} else {
				new ReloadTask(view).execute();
			}
		}
	}

	/** Apps installed: they take the place of their placeholders or join the end (or the sort). */
	static class RefreshRunnable extends ChangeRunnable {
		RefreshRunnable(AppListView view, ArrayList list) {
			super(view, list);
		}

		@Override
		void changeGrid(AppsCustomizePagedView apps) {
			apps.updateApps(list);
			// Unless the sort is manual (4), the grid's items list is cleared before refreshItems
			// runs; in manual order it is kept.
			if (LauncherConfig.listSortType != 4) {
				apps.getItems().clear();
			}
		}
	}

	/** The add path: apps installed or back on the SD card. */
	static class AppsAddedRunnable extends RefreshRunnable {
		AppsAddedRunnable(AppListView view, ArrayList list) {
			super(view, list);
		}
	}

	/** The remove path: apps uninstalled. */
	static class AppsRemovedRunnable extends ChangeRunnable {
		AppsRemovedRunnable(AppListView view, ArrayList list) {
			super(view, list);
		}

		@Override
		void changeGrid(AppsCustomizePagedView apps) {
			// Positions are renumbered after removal so the remaining items stay consecutive.
			apps.removeApps(list);
			apps.reindexItemPositions();
		}
	}

	/** The update path: the apps' views are drawn again. */
	static class AppsUpdatedRunnable implements Runnable {
		private final AppListView view;
		private final ArrayList list;

		AppsUpdatedRunnable(AppListView view, ArrayList list) {
			this.view = view;
			this.list = list;
		}

		@Override
		public void run() {
			// The grid redraws only the listed items, while the index list redraws every row.
			if (view.isListMode()) {
				view.appsCustomizeView.invalidateItems(list);
			} else {
				view.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Leaves hiding apps: the picked visibility is kept (confirm) or undone; showAll redraws. */
	static class ModeChangeRunnable implements Runnable {
		private final AppListView view;
		private final boolean confirm;
		private final boolean showAll;

		ModeChangeRunnable(AppListView view, boolean confirm, boolean showAll) {
			this.view = view;
			this.confirm = confirm;
			this.showAll = showAll;
		}

		@Override
		public void run() {
			if (view.isListMode()) {
				view.appsCustomizeView.commitVisibility(confirm);
				view.setPagedViewEnabled(false);
			} else {
				view.adapter.commitSelection(confirm);
				view.adapter.setEditMode(false);
				view.indexListView.updateIndex();
			}
			if (showAll) {
				view.updateVisibility();
			}
			// Saved last, after the mode change made by refreshAfterChange.
			LauncherConfig.saveConfig(view.getContext());
		}
	}

	/** The drawer has slid in. */
	static class ShowAnimationListener extends AnimatorListenerAdapter {
		private final AppListView view;

		ShowAnimationListener(AppListView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			view.onAnimationEnd();
		}
	}

	/** The drawer has slid out. */
	static class HideAnimationListener extends AnimatorListenerAdapter {
		private final AppListView view;

		HideAnimationListener(AppListView view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Setting GONE before onAnimationEnd makes isVisibleNow false there, so the hidden
			// branch runs and home is shown.
			view.setVisibility(View.GONE);
			view.onAnimationEnd();
		}
	}

	/** The drop-out has played: the view is hidden. */
	static class FolderDropAnimationListener implements Animation.AnimationListener {
		private final View target;

		FolderDropAnimationListener(AppListView view, View target) {
			this.target = target;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// INVISIBLE rather than GONE, so the view keeps its place in the layout.
			target.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The drop-in has played: the pages next to the current one are filled. */
	static class DropAnimationListener implements Animation.AnimationListener {
		private final AppListView view;

		DropAnimationListener(AppListView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (view.isListMode()) {
				view.appsCustomizeView.loadAssociatedPages(view.appsCustomizeView.getCurrentPage());
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** A new folder joins the end of the grid (or the index list) and is saved. */
	static class AppEventRunnable implements Runnable {
		private final AppListView view;
		private final AppEvent event;

		AppEventRunnable(AppListView view, AppEvent event) {
			this.view = view;
			this.event = event;
		}

		@Override
		public void run() {
			if (!(event instanceof FolderInfo)) {
				return;
			}
			FolderInfo folder = (FolderInfo) event;
			AppsDataManager data = AppsDataManager.getInstance(view.getContext());
			AppsCustomizePagedView apps = view.appsCustomizeView;
			if (view.isListMode()) {
				// The folder goes after the last grid item. For example, 17 items give position
				// 17, and pageForIndex(17) picks the page the grid then jumps to.
				folder.position = apps.getItems().size();
				data.moveItem(folder, -1000L, folder.position);
				data.addFolder(folder);
				apps.getFolders().add(folder);
				apps.addItemIfVisible(folder);
				apps.refreshItems(view.isVisibleNow(), false);
				apps.setCurrentPage(apps.pageForIndex(folder.position));
				apps.loadAssociatedPages(apps.getCurrentPage());
			} else {
				// In the index layout the folder is placed after all apps and the list is rebuilt
				// by a reload.
				data.moveItem(folder, -1000L, data.getApps().size());
				data.addFolder(folder);
				new ReloadTask(view).execute();
			}
		}
	}

	/** The app dropped on a screen thumbnail has landed: the strip goes and the grid shows. */
	static class HideAfterDropRunnable implements Runnable {
		private final AppListView view;

		HideAfterDropRunnable(AppListView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// Runs 800 ms after a thumbnail drop, once the drop has shown.
			view.thumbnailGroup.conceal();
			view.updateBottomBar();
			view.updateDragTargets();
		}
	}

	/**
	 * The app dropped on the delete zone shows again while the system asks about its removal; the
	 * package broadcast takes it off the list once it is gone.
	 */
	static class RemoveDelayRunnable implements Runnable {
		private final View itemView;

		RemoveDelayRunnable(AppListView view, ItemInfo item, View itemView) {
			this.itemView = itemView;
		}

		@Override
		public void run() {
			// Shown again 200 ms after the drop; the list entry itself is not changed here.
			if (itemView != null) {
				itemView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** A folder dropped on the delete zone goes; its apps return to the list. */
	static class RemoveFolderRunnable implements Runnable {
		private final AppListView view;
		private final FolderInfo folder;

		RemoveFolderRunnable(AppListView view, ItemInfo folder) {
			this.view = view;
			this.folder = (FolderInfo) folder;
		}

		@Override
		public void run() {
			view.appsCustomizeView.removeFolder(folder);
			// The grid updates itself in removeFolder; the index list is rebuilt instead.
			if (!view.isListMode()) {
				new ReloadTask(view).execute();
			}
		}
	}

	static class SortDialogDismissRunnable implements Runnable {
		private final AppListView view;

		SortDialogDismissRunnable(AppListView view) {
			this.view = view;
		}

		@Override
		public void run() {
			// Reads sortDialog when it runs, not when it was posted, so a dialog cleared in
			// between is left alone.
			if (view.sortDialog != null && view.sortDialog.isShowing()) {
				view.sortDialog.dismiss();
			}
		}
	}

	/** The index bar: the list jumps to the touched section, shown big until the bar is let go. */
	static class IndexListener implements IndexView.OnIndexListener {
		private final AppListView view;

		IndexListener(AppListView view) {
			this.view = view;
		}

		@Override
		public void onIndexTouched(String section) {
			// A negative position leaves the list where it is, but the big indicator still shows
			// the touched section.
			int position = view.adapter.getPositionForSection(section);
			view.indexIndicator.setText(section);
			view.indexIndicator.setVisibility(View.VISIBLE);
			view.indexView.setIndexText(section);
			if (position >= 0) {
				view.indexListView.setSelection(position);
			}
		}

		@Override
		public void onIndexReleased() {
			// Only the big indicator hides; the letter bar keeps the last section text.
			view.indexIndicator.setVisibility(View.GONE);
		}
	}
}
