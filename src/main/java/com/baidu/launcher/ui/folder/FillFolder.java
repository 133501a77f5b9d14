/*
 * Edits a folder's title and which items it holds. A caller passes the folder through the static
 * setPendingFolder before this activity starts; onCreate finishes at once if that weak reference
 * is empty, otherwise it loads the folder's contents into a SelectAppPagedView. Tapping grid items
 * changes selectedCount, and the title shows name(selected/total), with the total taken from
 * onAllAppsLoaded or the first tap. OK runs saveFolder, which picks saveShortcutsToFolder for type
 * 2 or saveAppsToFolder for type 11, then finish clears the shared reference.
 */
package com.baidu.launcher.ui.folder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.launcher.R;
import com.baidu.launcher.data.AppsDataManager;
import com.baidu.launcher.data.ItemDatabase;
import com.baidu.launcher.data.WorkspaceDataManager;
import com.baidu.launcher.data.model.AppEvent;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.ContainerInfo;
import com.baidu.launcher.data.model.FolderInfo;
import com.baidu.launcher.ui.common.SelectAppPagedView;
import com.baidu.launcher.ui.common.SelectAppTextView;
import com.baidu.launcher.ui.common.SelectAppListener;
import com.baidu.launcher.ui.common.SelectAppItem;
import com.baidu.launcher.ui.homeview.Indicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FillFolder extends Activity implements OnClickListener, OnEditorActionListener,
    SelectAppListener {
  String folderName;
  String defaultName;
  FolderEditText titleEdit;
  ImageView editIcon;
  /**
   * While true, any click only ends title editing in onClick and its own action is dropped.
   */
  boolean editing;
  Handler handler = new Handler();

  private SelectAppPagedView pagedView;
  private View titleContainer;
  /**
   * Shared by all instances; lock is taken only in setPendingFolder, while onCreate, saveFolder
   * and finish read it directly. Being weak, the folder may already be gone by onCreate, which
   * then finishes.
   */
  private static WeakReference folderRef;
  private static Object lock = new Object();

  /**
   * -1 means not yet known. selectedCount is set in onCreate, totalCount in onAllAppsLoaded or on
   * the first tap.
   */
  private int totalCount = -1;
  private int selectedCount = -1;

  /**
   * For title "Work" with 2 of 5 items ticked this returns "Work(2/5)"; a null title appends as
   * "null".
   */
  private String formatTitle(String title) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(title);
    buffer.append("(");
    buffer.append(selectedCount);
    buffer.append("/");
    buffer.append(totalCount);
    buffer.append(")");
    return buffer.toString();
  }
  
  /**
   * The old reference is cleared before it is replaced. Passing null only clears it and leaves the
   * empty reference in place, so a following onCreate finishes.
   */
  public static void setPendingFolder(AppEvent folder) {
    synchronized (lock) {
      if (folderRef != null) {
        folderRef.clear();
      } 
      if (folder != null) {
        folderRef = new WeakReference(folder);
      }
    }
  }

  /**
   * Selected items get this folder's id and consecutive indexes from 0 in grid order. Unselected
   * items not already in container -1000 are set to it. Each change is saved, then the folder's
   * record with its title.
   */
  private void saveAppsToFolder(AppEvent folder) {
    int position = 0;
    AppsDataManager manager = AppsDataManager.getInstance(getApplicationContext());
    ArrayList<SelectAppItem> list = pagedView.getAllItems();
    for (SelectAppItem item : list) {
      AppInfo2 info = (AppInfo2) item.item;
      if (item.selected) {
        info.container = folder.getId();
        // Only ticked items advance the counter: with A ticked, B unticked and C ticked, A gets 0
        // and C gets 1.
        info.position = position++;
        folder.add(info);
        manager.removeItem(info);
        manager.moveItem(info, info.container, info.position);
      } else if (info.container != -1000l) {
        info.container = -1000l;
        manager.addItem(info);
        manager.moveItem(info, info.container, info.position);
      }
    }
    // This used to end with deleteFolder, which dropped the folder just filled, and the unticked
    // apps were moved out in memory only.
    manager.updateItemRecord((FolderInfo) folder);
  }
  
  /**
   * Called when the edit icon is tapped and the title field is enabled.
   */
  final void showKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.showSoftInput(titleEdit, 0);
  }
  

  /**
   * Selected apps are wrapped in a new AppShortcutInfo; shortcuts are used as they are. Each gets
   * a position from 0 in grid order, and id -1 unless it is already in this folder. Unselected
   * members of this folder are deleted.
   */
  private void saveShortcutsToFolder(AppEvent folder) {
    int position = 0;
    ArrayList<SelectAppItem> list = pagedView.getAllItems();
    for (SelectAppItem item : list) {
      if (item.selected) {
        AppShortcutInfo info;
        if (item.item instanceof AppInfo2) {
          info = new AppShortcutInfo((AppInfo2) item.item);
        } else {
          info = (AppShortcutInfo) item.item;
        }
        // Members keep their rows: id -1 for every item re-added them as second rows.
        if (info.container != folder.getId()) {
          info.id = -1;
        }
        info.position = position++;
        // The container check above must run before container is overwritten here, or every item
        // would look like an existing member.
        info.container = folder.getId();
        folder.add(info);
      } else if (item.item instanceof AppShortcutInfo
          && ((AppShortcutInfo) item.item).container == folder.getId()) {
        // An unticked member used to keep its row.
        ItemDatabase.getInstance(getApplicationContext()).deleteItem((AppShortcutInfo) item.item);
      }
    }
    // The folder is handed over once, after all ticked items were added; it must be a
    // ContainerInfo or this cast throws.
    WorkspaceDataManager.getInstance(getApplicationContext()).addContainer((ContainerInfo) folder);
  }
  
  
  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
  }

  /**
   * An empty name puts the default name with counts in the hint only, so the field's text stays
   * empty; a set name is written into the text itself, e.g. "Work(2/5)", which exitEditMode later
   * compares against.
   */
  private void refreshTitle() {
    if (TextUtils.isEmpty(folderName)) {
      titleEdit.setHint(formatTitle(defaultName));
    } else {
      titleEdit.setText(formatTitle(folderName));
    }
  }

  /**
   * If the weak reference is already empty nothing is saved and the caller gets RESULT_CANCELED.
   * The title is set before the type branch so the record saved there carries it; types other than
   * 2 and 11 get only the dirty mark and title, yet still RESULT_OK.
   */
  private void saveFolder() {
    AppEvent folder = (AppEvent) folderRef.get();
    if (folder != null) {
      if (folder instanceof FolderInfo) {
        ((FolderInfo) folder).markDirty();
      } else {
        folder.markDirty();
      }
      folder.setTitle(folderName);
      int type = folder.getType();
      if (type == 2) {
        saveShortcutsToFolder(folder);
      } else if (type == 11) {
        saveAppsToFolder(folder);
      }
      setResult(RESULT_OK);
    } else {
      setResult(RESULT_CANCELED);
    }
  }

  /**
   * SelectAppListener callback: the number of all grid items becomes the total and the title is
   * redrawn.
   */
  @Override
  public void onAllAppsLoaded() {
    totalCount = pagedView.getAllItems().size();
    refreshTitle();
  }

  protected void exitEditMode() {
    editing = false;
    hideKeyboard();
    // Example: with folderName "Work" and counts 2/5, the text "Work(2/5)" is left alone, while
    // "Games" becomes the name and is redrawn as "Games(2/5)"; blank text keeps the old name.
    String title = titleEdit.getText().toString().trim();
    // Until it is edited, the field shows "Name(n/m)", which used to become the name.
    if (!TextUtils.isEmpty(title) && !title.equals(formatTitle(folderName))) {
      folderName = title;
    }
    refreshTitle();
    // Moving focus to the container takes it off the title field.
    titleContainer.requestFocus();
  }

  /**
   * Clearing the shared reference here means a later start without a new setPendingFolder call
   * closes at once; the null check covers a finish from onCreate before any folder was set.
   */
  @Override
  public void finish() {
    super.finish();
    if (folderRef != null) {
      folderRef.clear();
    }
  }

  /**
   * Dispatches on the view: OK saves and closes, cancel only closes, the edit icon starts title
   * input, and grid cells toggle their selection.
   */
  @Override
  public void onClick(View v) {
    if (editing) {
      exitEditMode();
    } else {
      int id = v.getId();
      if (id == R.id.fill_folder_ok) {
        saveFolder();
        finish();
      } else if (id == R.id.fill_folder_cancel) {
        finish();
      } else if (v == editIcon) {
        if (titleEdit.isEnabled()) {
          titleEdit.requestFocus();
          showKeyboard();
        }
      } else if (v instanceof SelectAppTextView) {  
        SelectAppItem info = (SelectAppItem) v.getTag();
        info.selected = !info.selected;
        ((SelectAppTextView) v).setItemSelected(info.selected);
        if (info.selected) {
          selectedCount++;
        } else {
          selectedCount--;
        }
        if (totalCount == -1) {
          totalCount = pagedView.getAllItems().size();
        }
        refreshTitle();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Calling finish in onCreate sends the activity straight to onDestroy without onResume, which
    // is why onDestroy checks pagedView for null.
    if (folderRef == null || folderRef.get() == null) {
      finish();
      return;
    }
    defaultName = getResources().getString(R.string.folder_name);
    setContentView(R.layout.fill_folder);

    AppEvent folder = (AppEvent) folderRef.get();
    folderName = folder.getTitle();

    titleEdit = (FolderEditText) findViewById(R.id.fill_folder_title);
    // The raw title is shown first; refreshTitle later replaces it with the counted form.
    titleEdit.setText(folder.getTitle());

    titleContainer = (View) titleEdit.getParent();
    titleContainer.setFocusableInTouchMode(true);

    Indicator indicator = (Indicator) findViewById(R.id.fill_folder_indicator);
    pagedView = (SelectAppPagedView) findViewById(R.id.fill_folder_panel);
    pagedView.setIndicator(indicator);
    pagedView.setContainer(this);

    editIcon = (ImageView) findViewById(R.id.folder_title_edit);
    editIcon.setOnClickListener(this);
    findViewById(R.id.fill_folder_ok).setOnClickListener(this);
    findViewById(R.id.fill_folder_cancel).setOnClickListener(this);

    titleEdit.setHapticFeedbackEnabled(false);
    titleEdit.setOnEditorActionListener(this);
    titleEdit.setSelectAllOnFocus(true);
    // Keeps the layout's input flags and adds no-suggestions and sentence capitals.
    int flags = titleEdit.getInputType();
    titleEdit.setInputType(flags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    titleEdit.setOnFocusChangeListener(new FillFolderFocusListener(this));
    titleEdit.setOnKeyListener(new FillFolderKeyListener(this));
    titleEdit.addTextChangedListener(new FillFolderTextWatcher(this));
    ArrayList items = folder.getContents();
    // selectedCount starts at the number of current contents, the same list the paged view is
    // given.
    selectedCount = items.size();
    pagedView.loadApps(items, folder.getType(), true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (pagedView != null) {
      pagedView.release();
      pagedView = null;
    }
  }

  /**
   * Only the keyboard's Done action is consumed; any other action falls through to default
   * handling.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean result = false;
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      exitEditMode();
      result = true;
    }
    return result;
  }

  /**
   * Grid taps reported through SelectAppListener take the same path as direct clicks, including
   * the toggle in onClick.
   */
  @Override
  public void onItemClick(View view) {
    onClick(view);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Leaving plays a zoom-out with no enter animation; onRestart plays the matching zoom-in when
    // the screen returns.
    overridePendingTransition(0, R.anim.zoom_out);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    overridePendingTransition(R.anim.zoom_in, 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Focus goes to the container that onCreate made focusable in touch mode, not to the title
    // field.
    titleContainer.requestFocus();
  }
}
