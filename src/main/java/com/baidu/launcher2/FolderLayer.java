/*
 * Full-screen layer that hosts one open folder, sizes a top spacer so the folder sits near its
 * holder icon, and animates it in and out by scaling about a computed pivot. setFolder needs the
 * inner layout found in onFinishInflate. setFolderPaddingTop computes the collapsed scale and
 * pivot that both animations read, so it must run before them. Taps on the spacer or outside the
 * folder's parent close the folder through the launcher, with 300 ms guards against repeats. As a
 * drop target it forwards acceptance and drops to a UserFolder and closes the folder when a drag
 * enters.
 */
package com.baidu.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.launcher.R;

public class FolderLayer extends LinearLayout implements DropTarget {

    private LinearLayout mFolderLayout;
    private  Folder mFolder;
    private View mFolderTopPaddingView;
    private Launcher mLauncher;
    
    /**
     * Times come from elapsedRealtime: the last handled up event, and the last time this layer
     * asked the launcher to close the folder.
     */
    private long mLastTouchTime;
    private long mLastCloseTime;
    
    private Rect mRectTemp = new Rect();
    
    private int mTitleHeight;
    private int mCellHeightGap;
    private int mCellHeight;
    
    private long mFolderAnimationTime;
    /**
     * Collapsed scale used as the small end of both animations, set by setFolderPaddingTop to the
     * holder's size relative to the expanded folder.
     */
    private float scaleX;
    private float scaleY;
    private int mPivotX;
    private int mPivotY;
    /**
     * Spacer height stored by setFolderPaddingTop, including the status bar height when it ran
     * with hide; updateFolderPaddingTop starts from this value.
     */
    private int mEditPadding;
    
    public FolderLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Resources res = context.getResources();
        mCellHeightGap = (int) res.getDimension(R.dimen.folder_vertical_spacing);
        mCellHeight = (int) res.getDimension(R.dimen.folder_app_height);
        mTitleHeight = (int) res.getDimension(R.dimen.folder_title_height);
        mFolderAnimationTime = res.getInteger(R.integer.config_folderAnimTime);
    }
    
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderLayout = (LinearLayout)findViewById(R.id.folder_layout);
        mFolderTopPaddingView = findViewById(R.id.folder_padding);
        mFolderTopPaddingView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch within 300 ms of a close is left unhandled, so the tap that closed the
                // folder cannot trigger a second close.
                if (SystemClock.elapsedRealtime() - mLastCloseTime < 300L) {
                    return false;
                }
                
                //if click too fast, ignore it
                
                    if (v.getVisibility() != View.VISIBLE) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only an up more than 300 ms after the previous up closes the folder, and
                        // only while it is visible; the up time is recorded either way.
                        if (SystemClock.elapsedRealtime() - mLastTouchTime > 300L &&
                                mFolder.getVisibility() == View.VISIBLE) {
                            mLastCloseTime = SystemClock.elapsedRealtime();
                            mLauncher.closeFolder(mFolder, true);
                        }
                        mLastTouchTime = SystemClock.elapsedRealtime();
                    }
                    // Every event past the checks is consumed, so the spacer keeps getting the
                    // rest of the gesture.
                    return true;
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same 300 ms post-close guard as the spacer's listener.
        if (SystemClock.elapsedRealtime() - mLastCloseTime < 300L) {
            return false;
        }
        
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        int action = ev.getAction();
        if (mFolder != null && action == MotionEvent.ACTION_UP) {
            View folderParent = (View)mFolder.getParent();

            if (folderParent != null) {
                int x = (int)ev.getX();
                int y =  (int)ev.getY();

                Rect r = mRectTemp;
                // The hit rect is the folder parent's bounds in its own parent's coordinates,
                // checked against the touch position in this view; an up outside it counts as a
                // tap off the folder.
                folderParent.getHitRect(r);
                if (!r.contains(x, y)) {
                    if (SystemClock.elapsedRealtime() - mLastTouchTime > 300L &&
                            mFolder.getVisibility() == View.VISIBLE) {
                        mLastCloseTime = SystemClock.elapsedRealtime();
                        mLauncher.closeFolder(mFolder, true);
                    }
                    mLastTouchTime = SystemClock.elapsedRealtime();
                } 
            }
        }

        // Consuming events, including ones that land on the folder area, keeps this layer the
        // target of the gesture so the up arrives.
        return true;
    }
    
    public void setFolder(Folder folder) {
        mFolder = folder;
        if (mFolder != null) {
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // The folder goes into the inner layout, which starts transparent and at zero scale
            // until startFolderOpenAnim grows it.
            mFolderLayout.addView(mFolder, lp);
            mFolderLayout.setAlpha(0.0f);
            mFolderLayout.setScaleX(0.0f);
            mFolderLayout.setScaleY(0.0f);
        }
    }
    
    public void setFolderPaddingTop(FolderHolder v, int y, int height, boolean hide, boolean changeExpandSize) {
        // A holder whose tag is not a UserFolderInfo gets a fixed 20-pixel spacer, and the scale
        // and pivot from the previous call are kept.
        if (!(v.getTag() instanceof UserFolderInfo)) {
            mFolderTopPaddingView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 20));
            return;
        }
        
        UserFolderInfo folderInfo = (UserFolderInfo)v.getTag();
        int appCount = folderInfo.contents.size();

        if (changeExpandSize) {
            // Reserves room for one more item beyond the folder's current contents.
            appCount ++;
        }

        // Height is a gap, the title, one cell plus gap for each full row of four, one more row
        // for any remainder, and a closing gap. With gap 10, title 40, cell 80 and 5 apps:
        // 10+40+90 = 140, +90 for the partial row = 230, +10 = 240.
        int folderViewHeight = mCellHeightGap + mTitleHeight + (mCellHeight + mCellHeightGap) * (appCount / 4);

        if (appCount % 4 != 0) {
            folderViewHeight += mCellHeight + mCellHeightGap;
        }

        folderViewHeight += mCellHeightGap;
        float pivX = v.getLeft() + v.getWidth() / 2;
        float pivY = 0;
        // The folder's middle is placed half a holder height above y. With y 500, height 100 and
        // folder height 240, top is 330 and the pivot is at 120.
        int top = y- height / 2 -folderViewHeight / 2;
        
        pivY = folderViewHeight / 2;
        
        int layerHeight = getHeight();
        // A folder that would run past the layer's bottom is pinned to it, and the pivot moves
        // down. With layer height 500, top becomes 260 and pivY becomes 240 - 100 = 140.
        if (top + folderViewHeight > layerHeight) {
            top = layerHeight - folderViewHeight;
            pivY = folderViewHeight - height;
        }
        mEditPadding = top;
        
        // With hide, the stored padding and the pivot include the status bar height, but the
        // spacer below is still given the plain top.
        if(hide)
        {
        	int statusBarHeight = mLauncher.getStatusBarHeight();
            mEditPadding = top + statusBarHeight;
            pivY = pivY + statusBarHeight;
        }
        
        mPivotX = (int) pivX;
        mPivotY = (int) pivY; 
        // Collapsed scale makes the folder match the holder: holder width over this layer's width,
        // holder height over the folder height.
        scaleX =  (float) v.getWidth() / getWidth();
        scaleY = (float) v.getHeight() / folderViewHeight;
          
        mFolderTopPaddingView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, top));
    }
    
    public void updateFolderPaddingTop(boolean visibility)
    {
    	int statusBarHeight = mLauncher.getStatusBarHeight();
    	int top = mEditPadding;
    	if(visibility)
    	{
    		// When the status bar shows, its height is taken off the stored padding; otherwise the
    		// stored value is used unchanged.
    		top = mEditPadding - statusBarHeight;
    	}
    	mFolderTopPaddingView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, top));
    }
    
    public Folder getFolder() {
        return mFolder;
    }

    // only user folder can handler drop ,after drop close folder
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo) {
        if (mFolder instanceof UserFolder) {
            ((UserFolder)mFolder).onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
            mLauncher.cancelFolderHighlight();
        }
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // Acts only when the drag's last drop target was a UserFolder. The folder is closed in
        // both branches, passing the dragged ShortcutInfo or null.
        if (dragView.getLastDropTarget() instanceof UserFolder) {
            ShortcutInfo shortCutInfo = null;
            if (dragInfo instanceof ShortcutInfo) {
                shortCutInfo = (ShortcutInfo)dragInfo; 
            }
            
            if (source instanceof UserFolder) {
                UserFolder openFolder = (UserFolder)source;
                // The second argument is true only when the item was dragged out of the open
                // folder itself, and false otherwise.
                if (openFolder.getInfo().id == mFolder.getInfo().id) {
                    mLauncher.closeFolder(mFolder, true, shortCutInfo, true);
                    return;
                } 
            }
            mLauncher.closeFolder(mFolder, false, shortCutInfo, true);
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (mFolder instanceof UserFolder) {
            // Acceptance is decided by the UserFolder alone; any other folder type refuses drops
            // here.
            return ((UserFolder)mFolder).acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
        } 

        return false;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect recycle) {
        // Returning null gives no estimated drop rectangle.
        return null;
    }
    
   

    public void startFolderOpenAnim() {
    	
        // Alpha has only an end value, so it animates from the current alpha, which setFolder
        // leaves at 0. The pivot's start and end are equal, holding it at the point from
        // setFolderPaddingTop while the scale changes.
        PropertyValuesHolder alphaIn = PropertyValuesHolder.ofFloat("alpha", 1f);
        PropertyValuesHolder scaleXIn = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1f);
        PropertyValuesHolder scaleYIn = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1f);
        PropertyValuesHolder privotXIn = PropertyValuesHolder.ofFloat("pivotX", mPivotX, mPivotX);
        PropertyValuesHolder privotYIn = PropertyValuesHolder.ofFloat("pivotY", mPivotY, mPivotY);
        ObjectAnimator openAnim = ObjectAnimator.ofPropertyValuesHolder(mFolderLayout, alphaIn,
                scaleXIn, scaleYIn, privotXIn, privotYIn);
        openAnim.setDuration(mFolderAnimationTime);
        openAnim.start();
    }
    
    public void startFolderCloseAnim() {
        // The close animation fades out and shrinks back to the holder-sized scale about the same
        // fixed pivot.
        PropertyValuesHolder alphaOut = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder scaleXOut = PropertyValuesHolder.ofFloat("scaleX", 1f, scaleX);
        PropertyValuesHolder scaleYOut = PropertyValuesHolder.ofFloat("scaleY", 1f, scaleY);
        PropertyValuesHolder privotXOut = PropertyValuesHolder.ofFloat("pivotX", mPivotX, mPivotX);
        PropertyValuesHolder privotYOut = PropertyValuesHolder.ofFloat("pivotY", mPivotY, mPivotY);
        ObjectAnimator closeAnim = ObjectAnimator.ofPropertyValuesHolder(mFolderLayout, alphaOut,
                scaleXOut, scaleYOut, privotXOut, privotYOut);
        closeAnim.setDuration(mFolderAnimationTime);
        closeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The whole layer is hidden only when the animation ends, so the folder stays
                // visible while it shrinks.
                mLauncher.getFolderLayer().setVisibility(View.INVISIBLE);
            }
        });
        closeAnim.start();
       
    }
    
}
