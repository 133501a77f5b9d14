/*
 * Supplies the cells of a folder's grid from a list of items. It reuses recycled cells and fills
 * each with the item's icon, its title and the item itself as tag. getCount can report one
 * position past the list, and getView draws that position as an empty placeholder cell. contain
 * and getRealCount look only at the real items.
 */
package com.baidu.launcher.ui.folder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.AppShortcutInfo;
import com.baidu.launcher.data.model.BaseItem;
import com.baidu.launcher.ui.common.ActionTextView;

import java.util.ArrayList;

/**
 * Cells of an open folder's grid: one per item, tagged with it, and with the add flag one more
 * cell with a null tag (the folder opens its editor on it) while there are fewer than 12 items.
 */
public class ShortcutsAdapter extends ArrayAdapter<BaseItem> {
	/**
	 * When true, getCount may add the placeholder position; setAddFlag can change it later.
	 */
	private boolean mAdd;
    private final LayoutInflater mInflater;

    public ShortcutsAdapter(Context context, ArrayList<BaseItem> apps,boolean add) {
        super(context, 0, apps);
        mAdd = add;
        mInflater = LayoutInflater.from(context);
    }

	public void setAddFlag(boolean add) {
		mAdd = add;
	}

    public View getView(int position, View convertView, ViewGroup parent){
    	BaseItem item = null;
    	// For the placeholder position, one past the list's end, getItem throws and the exception
    	// is swallowed, so item stays null.
    	try{
    		item=getItem(position);
    	}catch(Exception e){}
    	
    	final View view;
    	if (convertView == null) {
			// Only the inflated root is used, and it must be an ActionTextView for the cast below.
			view = mInflater.inflate(R.layout.application_folder, parent, false);
		} else {
			view = convertView;
		}

        ActionTextView action = (ActionTextView)view;
		if(item==null){
			action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_folder_background_trans, 0, 0);
			// The placeholder has no text, so its minimum height comes from a dimension resource
			// to keep the cell from collapsing.
			action.setMinHeight( getContext().getResources().getDimensionPixelSize(R.dimen.folder_app_height));
			action.setText(null);
			action.setTag(null);
		}
		else{
			// Shortcut items get loadIcon called before their icon field is read. A null icon
			// leaves the cell without a top drawable.
			if (item instanceof AppShortcutInfo) {
				((AppShortcutInfo) item).loadIcon(getContext());
			}
			action.setCompoundDrawablesWithIntrinsicBounds(null, item.icon == null ? null
					: new BitmapDrawable(getContext().getResources(), item.icon), null, null);
			action.setText(item.title);
	        action.setTag(item);
		}
		// Visibility is reset on every call, whatever state a recycled view was left in.
		action.setVisibility(View.VISIBLE);
        
        return view;
    }
    
    public boolean contain(BaseItem item){   	    	 
    	for(int k=0; k<getRealCount(); k++){    		
    		// Compares by identity, not equals, and only over the real items, so the placeholder
    		// position never matches.
    		if(getItem(k) == item){    			
    			return true;
    		}    	
    	}
    	return false;
    }   

    @Override
    public int getCount() {
        int count = super.getCount();
        // With 11 items and the flag set, this reports 12. With 12 items it stays 12 and no
        // placeholder is shown.
        if (mAdd && count < 12) {
            count ++;
        }
        return count;
    }

    public int getRealCount() {
        return super.getCount();
    }
}
