/*
 * Runs an open folder's panel. onFinishInflate wires the grid and the title field, bind attaches a
 * folder record and the icon view it was opened from, and releaseBinding drops them again unless a
 * drag is running. A grid tap opens the folder editor for a cell without a tag, goes to a
 * FolderListener if one is set, or launches the item, with preset and status 3 items first passed
 * through BusinessManager. A long tap starts a drag with this panel as the source. Editing starts
 * when the title gains focus through FolderFocusListener and ends in commitTitle, which saves a
 * changed name.
 */
package com.baidu.launcher.ui.folder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.launcher.R;
import com.baidu.launcher.app.Launcher;
import com.baidu.launcher.business.BusinessManager;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.WorkspaceDataManager;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.data.model.BaseItemInfo;
import com.baidu.launcher.data.model.ItemInfo;
import com.baidu.launcher.ui.dragdrop.DragController;
import com.baidu.launcher.ui.dragdrop.DragSource;
import com.baidu.launcher.ui.workspace.WorkspaceManager;

/**
 * Panel of an open folder: a grid of items and an editable title. It acts as a drag source and
 * refuses drops.
 */
public class Folder extends LinearLayout implements OnClickListener, OnItemClickListener,
    OnItemLongClickListener, OnEditorActionListener, DragSource {
	
	protected Context context;
	/**
	 * Set in onItemLongClick and cleared in onDropCompleted; while true, releaseBinding keeps the
	 * folder, view and listener.
	 */
	protected boolean dragging;
	protected View dragView;
	protected com.baidu.launcher.data.model.AppEvent folderInfo;
	protected BaseItem pendingItem;
	protected GridView contentGrid;
	/**
	 * Icon view of the bound folder; saveTitle writes the new display name to it.
	 */
	protected FolderItemCallback folderView;
	/**
	 * True from the moment the title gains focus until commitTitle.
	 */
	boolean editing;
	protected FolderEditText titleEdit;
	protected ImageView editButton;
	private View titleLayout;
	private FolderListener folderListener = null;
	
	public Folder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setAlwaysDrawnWithCacheEnabled(false);
	}
	
	  public void setFolderListener(FolderListener listener) {
		    folderListener = listener;
		  }
	
	private void showKeyboard() {
	    InputMethodManager imm = (InputMethodManager) context
	        .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(titleEdit, 0);
	  }

	  private void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager) context
	        .getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	  }
	  
	  /**
	   * Empty hook, called last once onItemLongClick has started a drag.
	   */
	  protected void onStartDrag() {
		  
	  }
	  
	  @Override
	  public void onDropCompleted(View dragSource, boolean success) {
	    // The drag from this folder is over. dragging used to stay true after the first drag, so
	    // releaseBinding never cleared the bindings again.
	    dragging = false;
	  }
	  
	  /**
	   * Must run before any title commit or tap on a cell without a tag, since saveTitle and the
	   * editor call read folderInfo and folderView.
	   */
	  public void bind(FolderItemCallback view, com.baidu.launcher.data.model.AppEvent info) {
	    this.folderView = view;
	    folderInfo = info;
	    titleEdit.setText(info.getTitle());
	  }
	  
	  public void focusTitle(boolean focusEdit) {
		    if (focusEdit) {
		      titleEdit.requestFocus();
		    } else {
		      titleLayout.requestFocus();
		    }
		  }
	  
	  @Override
	  public boolean showOnDropFailureAnimation(Object dragInfo, int[] location) {
	    return false;
	  } 
	  
	  /**
	   * The grid's adapter must be a BaseAdapter, as set through setContentAdapter, or the cast
	   * fails.
	   */
	  public void refreshAdapter() {
	    BaseAdapter adapter = (BaseAdapter) contentGrid.getAdapter();
	    adapter.notifyDataSetChanged();
	  }

	  /**
	   * The flag is passed on as saveChanges, so commitTitle(false) hides the keyboard and ends
	   * editing without saving.
	   */
	  public void commitTitle(boolean hideKeyboard) {
	    hideKeyboard();
	    saveTitle(hideKeyboard);
	    titleLayout.requestFocus();
	    editing = false;
	  }

	  /**
	   * The typed text is trimmed and compared with the stored title: with "Work" stored, "  Games
	   * " saves "Games", while blank text or "Work" puts "Work" back into the field. A changed
	   * name updates the icon text, then the record goes to WorkspaceDataManager for a
	   * BaseItemInfo or to AppsDataManager for an ItemInfo; the BaseItemInfo check comes first.
	   */
	  public void saveTitle(boolean saveChanges) {
	    if (saveChanges) {
	      String originTitle = folderInfo.getTitle();
	      String title = titleEdit.getText().toString().trim();
	      if (TextUtils.isEmpty(title) || originTitle.equals(title)) {
	        titleEdit.setText(folderInfo.getTitle());
	      } else {
	        folderInfo.setTitle(title);
	        folderView.setText(folderInfo.getDisplayName(context));
	        if (folderInfo instanceof BaseItemInfo) {
	          WorkspaceDataManager.getInstance(context).updateItemInfo(
	              (BaseItemInfo) folderInfo);
	        } else if (folderInfo instanceof ItemInfo) {
	          // Only the record is updated: a removeFolderFromDb call here used to delete the
	          // renamed folder's row.
	          AppsDataManager.getInstance(context).updateItemRecord(
	              ((ItemInfo) folderInfo));
	        }
	      }
	    }
	  }
	  
	  public boolean isEditing() {
	    return editing;
	  }

	  /**
	   * Does nothing while dragging is true, so the bound folder and listener stay set through a
	   * drag started from this panel.
	   */
	  public void releaseBinding() {
	    if (dragging == false) {
	      folderListener = null;
	      folderView = null;
	      folderInfo = null;
	    }
	  }
	  
	  public AppEvent getInfo() {
		    return folderInfo;
	  }

	  /**
	   * The edit button toggles: while editing it commits and saves, otherwise it focuses an
	   * enabled title, which FolderFocusListener turns into editing with the keyboard shown.
	   */
	  @Override
	  public void onClick(View view) {
	    if (view == editButton) {
	      if (editing) {
	        commitTitle(true);
	      } else {
	        if (titleEdit.isEnabled()) {
	          titleEdit.requestFocus();
	        }
	      }
	    }
	  }

	  @Override
	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    boolean result = false;
	    if (actionId == EditorInfo.IME_ACTION_DONE) {
	      commitTitle(true);
	      result = true;
	    }
	    return result;
	  }

	  @Override
	  protected void onFinishInflate() {
	    super.onFinishInflate();
	    contentGrid = (GridView) findViewById(R.id.folder_content);
	    contentGrid.setOnItemClickListener(this);
	    contentGrid.setOnItemLongClickListener(this);
	    contentGrid.setHapticFeedbackEnabled(false);
	    titleLayout = findViewById(R.id.folder_title_layout);
	    titleLayout.setFocusableInTouchMode(true);
	    titleEdit = (FolderEditText) findViewById(R.id.folder_title);
	    titleEdit.setFolder(this);
	    titleEdit.setHapticFeedbackEnabled(false);
	    titleEdit.setOnEditorActionListener(this);
	    titleEdit.setSelectAllOnFocus(true);
	    int flags = titleEdit.getInputType();
	    titleEdit.setInputType(flags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
	        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	    titleEdit.setOnFocusChangeListener(new FolderFocusListener(this));
	    titleEdit.setOnKeyListener(new FolderKeyListener(this));
	    titleEdit.addTextChangedListener(new FolderTextWatcher(this));
	    editButton = (ImageView) findViewById(R.id.folder_edit);
	    editButton.setOnClickListener(this);
	  }

	  @Override
	  public void onItemClick(AdapterView parent, View view, int position, long id) {
	    BaseItem info = (BaseItem) view.getTag();
	    // A cell with no tag opens the folder editor for this folder; context must be a Launcher.
	    if (info == null) {
	      ((Launcher) context).getWorkspaceManager().showFolderEditor(folderInfo);
	    } else {
	      // A set FolderListener takes the tap entirely: no business handling, launch or stats
	      // happen here.
	      if (this.folderListener != null) {
	      	this.folderListener.onFolderItemClick(view, info);
	      } else {
	    	// matched decides whether to launch: a preset launches only when handlePresetClick
	    	// returns true, every other item launches.
	    	boolean matched = true;
	    	boolean changed = false;
	        if(info.isPreset)
			{
	            DebugLog.e("Folder","preset status " + info.status);
				matched = BusinessManager.getInstance(context).handlePresetClick(context,info);
            } else if(info.status == 3) {
			    if(info.businessId >= 0)
				{
					String pkg = null;
					// The package comes from the intent's component for a shortcut, or from
					// componentName for an app.
					if(info instanceof AppShortcutInfo){
					    AppShortcutInfo si = (AppShortcutInfo) info;
						if(si != null && si.intent != null && si.intent.getComponent() != null && si.intent.getComponent().getPackageName() != null)
						    pkg = si.intent.getComponent().getPackageName();
					}else if(info instanceof AppInfo2){
						AppInfo2 ai = (AppInfo2)info;
						if(ai != null && ai.componentName != null && ai.componentName.getPackageName() != null)
						    pkg = ai.componentName.getPackageName();
					}
				    if(pkg != null){
					    // Only reported, as on home: launchAppByPackage started the app here and
					    // the intent below started it a second time.
					    BusinessManager.getInstance(context).reportBusinessClick(context, pkg, info.title.toString(),info.businessId);
					} else {
					    DebugLog.e("Folder","item click package name null");
					}
				}
				changed = true;
	            info.status = 4;
	            info.launchCount = 1;
	            view.invalidate();
	        }
			if(matched){
	          int location[] = new int[2];
	          view.getLocationOnScreen(location);
	          Intent intent = null;
	          if (info instanceof AppShortcutInfo) {
	            intent = ((AppShortcutInfo) info).intent;
	          } else if (info instanceof AppInfo2) {
	            intent = ((AppInfo2) info).intent;
	          }
			  // Items with no intent, or other BaseItem kinds, are not launched or reported.
			  if (intent != null) {
	            if(changed)
	              ((Launcher)context).getWorkspaceManager().getLaunchTracker().recordLaunch(intent.getComponent());
				// A shortcut's launch work runs on a new thread through LaunchItemRunnable; an
				// app's launchCount is raised and saved on this thread, so a status 3 app goes
				// from 1 to 2.
				if (info instanceof AppShortcutInfo)
				{
				  if(intent != null)
				  {
				    new Thread(new LaunchItemRunnable(this, info)).start();
	              }
				}else if (info instanceof AppInfo2)
				{
	              info.launchCount ++;
       		      AppsDataManager.getInstance(getContext()).updateItemRecord((AppInfo2)info);
	            }
				// The source bounds are the cell's on-screen rectangle: a 96x96 view at (40, 300)
				// gives Rect(40, 300, 136, 396).
				intent.setSourceBounds(new Rect(location[0], location[1], location[0]+view.getWidth(), location[1]+view.getHeight()));
	            ((Launcher) context).startActivityInNewTask(intent, null);
	            ComponentName component=intent.getComponent();
	            // The stats key is the package name, or the whole intent URI when the intent names
	            // no component.
	            String statsKey=component==null?intent.toUri(0):component.getPackageName();
		      com.baidu.launcher.stats.StatsReporter.reportAppLaunch(context, info.title==null?"":info.title.toString(),statsKey);
			}
	        }
	      }
	    }
	  }

	  @Override
	  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		    boolean handled = false;
		    // Long clicks are ignored in LauncherConfig.displayMode 1 or 4, and outside touch mode.
		    if ((LauncherConfig.displayMode == 1)
		        || (LauncherConfig.displayMode == 4)) {
		      return handled;
		    }

		    if (!view.isInTouchMode()) {
		      return handled;
		    }

		    BaseItem info = (BaseItem) view.getTag();

		    if (info != null) {
		      Launcher launcher = (Launcher) context;
		      WorkspaceManager workspace = launcher.getWorkspaceManager();
		      DragController dragController = workspace.getDragController();
		      // This panel is passed as the drag source, so its onDropCompleted later clears
		      // dragging.
		      dragController.startDrag(view, this, info, 1,
		          workspace.getStatusBarHeight(), true, true);
		      pendingItem = info;
		      dragView = view;
		      dragging = true;
		      onStartDrag();
		      handled = true;
		    }
		    return handled;
		  }
		  
		  @Override
		  public boolean isFlingToDeleteEnabled() {
		    // Fling-to-delete is offered for every drag from this panel.
		    return true;
		  }
		  
		  /**
		   * Must run after onFinishInflate, when contentGrid is set; the grid gets the same
		   * background as the panel.
		   */
		  @Override
		  public void setBackgroundResource(int resid) {
		    super.setBackgroundResource(resid);
		    contentGrid.setBackgroundResource(resid);
		  }
		  
		  void setContentAdapter(BaseAdapter adapter) {
		      contentGrid.setAdapter(adapter);
		  }
		  
		  public void setDragController(DragController dragController) {
		  }

		  /**
		   * Focus on the title field starts editing it, with the keyboard shown.
		   */
		  static class FolderFocusListener implements OnFocusChangeListener {
		      private final Folder folder;

		      FolderFocusListener(Folder folder) {
		          this.folder = folder;
		      }

		      @Override
		      public void onFocusChange(View v, boolean hasFocus) {
		          // Losing focus does nothing here; editing ends only through commitTitle.
		          if (hasFocus) {
		              folder.editing = true;
		              folder.showKeyboard();
		          }
		      }
		  }
}
