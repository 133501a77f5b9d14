/*
 * Customizes a delete zone that removes shortcuts, user folders, app widgets and whole screens,
 * but refuses the default screen. canDelete decides whether a drop is allowed, and
 * getErrorMessageRes supplies the text for a refusal. delete then picks the removal path from the
 * dragged info's type, or from the view given to setDeleteView. That view must be set before
 * delete runs, because the shortcut call passes it and the widget case is detected from it alone.
 * The in and out animations fade the zone while sliding it vertically by its own height.
 */
package com.baidu.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.baidu.launcher.R;

public class DeleteZoneHome extends DeleteZone {
	private View deleteView;
	private static final int ANIMATION_DURATION = 300;
	public DeleteZoneHome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteZoneHome(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected boolean canDelete(Object dragInfo) {
        // Only screen previews can be refused; any other info, null included, is deletable.
        if (dragInfo instanceof PreviewLayout.PreviewInfo) {
            // the default screen can't be removed
            if (((PreviewLayout.PreviewInfo) dragInfo).originalIndex == Utilities.DEFAULT_SCREEN) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getErrorMessageRes(Object dragInfo) {
        // Non-preview info gets 0 rather than a string resource; only the default-screen refusal
        // has a text.
        if (dragInfo instanceof PreviewLayout.PreviewInfo) {
            return R.string.remove_default_screen;
        }
        return 0;
    }

    @Override
    protected void delete(DragSource source, Object dragInfo, Launcher launcher) {
        if (dragInfo instanceof ShortcutInfo) {
            launcher.removeShortcut(source, deleteView, (ShortcutInfo) dragInfo);
        } else if (dragInfo instanceof UserFolderInfo) {
            final UserFolderInfo userFolderInfo = (UserFolderInfo) dragInfo;
            // The folder's contents are removed from the database before the folder itself is
            // removed from the launcher.
            LauncherModel.deleteUserFolderContentsFromDatabase(launcher, userFolderInfo);
            launcher.removeFolder(userFolderInfo);
        } else if (deleteView instanceof LauncherAppWidgetHostView) {
            final LauncherAppWidgetHostView widget = (LauncherAppWidgetHostView) deleteView;
            widget.removeWidget();
        } else if(dragInfo instanceof PreviewLayout.PreviewInfo){
            launcher.deleteScreen((PreviewLayout.PreviewInfo)dragInfo);
        }
    }

    public void setDeleteView(View originator) {
    	deleteView=originator;
    }

    /**
     * Create and return an animation set to fade and slide in
     */
    @Override
    protected AnimationSet createInAnimation() {
        AnimationSet anim = new FastAnimationSet();
        anim.setInterpolator(new AccelerateInterpolator());
        
        anim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        // Y runs from -1.0 to 0 of the zone's own height, so a 48-pixel-tall zone starts 48 pixels
        // above its place and lands there over 300 ms.
        anim.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.RELATIVE_TO_SELF , (float) -1.0,Animation.RELATIVE_TO_SELF , 0));
        anim.setDuration(ANIMATION_DURATION);
        return anim;
    }

    /**
     * Create and return an animation set to fade and slide out
     */
    @Override
    protected AnimationSet createOutAnimation() {
        AnimationSet anim = new FastAnimationSet();
        anim.setInterpolator(new AccelerateInterpolator());
        
        anim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        anim.addAnimation(new FastTranslateAnimation(Animation.ABSOLUTE, 0,Animation.ABSOLUTE, 0,Animation.RELATIVE_TO_SELF , (float) 0.0,Animation.RELATIVE_TO_SELF , (float) -1.0));
        anim.setDuration(ANIMATION_DURATION);
        return anim;
    }
	
}
