package com.baidu.launcher2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.baidu.launcher.R;
import com.baidu.launcher.ui.common.ActionTextView;
import com.baidu.launcher.ui.common.RemoveAction;

import java.util.ArrayList;

public class ShortcutsAdapter extends ArrayAdapter<ShortcutInfo> {
	private boolean mAdd;
    private final LayoutInflater mInflater;
    private final IconCache mIconCache;
    private final Launcher mLauncher;

    public ShortcutsAdapter(Context context, ArrayList<ShortcutInfo> apps,Launcher launcher,boolean add) {
        super(context, 0, apps);
        mAdd = add;
        mInflater = LayoutInflater.from(context);
        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        mLauncher=launcher;
    }

	public void setAddFlag(boolean add) {
		mAdd = add;
	}

    public View getView(int position, View convertView, ViewGroup parent){
    	ShortcutInfo icon = null;
    	try{
    		icon=getItem(position);
    	}catch(Exception e){}
    	
    	final View view;
    	if (convertView == null) {
			view = mInflater.inflate(R.layout.application_folder, parent, false);
		} else {
			view = convertView;
		}

        ActionTextView action = (ActionTextView)view;
		if(icon==null){
			action.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_folder_background_trans, 0, 0);
			action.setMinHeight( getContext().getResources().getDimensionPixelSize(R.dimen.folder_app_height));
		}
		else{
			action.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(icon.getIcon(mIconCache)), null, null);
			action.setText(icon.title);
			action.setAction(new RemoveAction(getContext()));
			action.setHideActionIcon(false);        
	        action.setTag(icon);
	        //update event number
	        action.updateEventNumber(0);
	        icon.counter=0;
	        mLauncher.checkEventNumber(view, icon);
	        if(icon.isDraging)
	        {
	        	action.setVisibility(View.INVISIBLE);
	        }
	        else
	        {
	        	action.setVisibility(View.VISIBLE);
	        }
		}
        
        return view;
    }
    
    public boolean contain(ShortcutInfo item){   	    	 
    	for(int k=0; k<getCount(); k++){    		
    		if(getItem(k) == item){    			
    			return true;
    		}    	
    	}
    	return false;
    }   

    @Override
    public int getCount() {
        int count = super.getCount();
        if (mAdd && count < 12) {
            count ++;
        }
        return count;
    }

    public int getRealCount() {
        return super.getCount();
    }
}
