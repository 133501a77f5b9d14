/*
 * Lets the user choose a free-home template from two tabs, constellation and graph, which
 * TabsAdapter binds to a ViewPager. onCreate sets up the custom title bar and finds the pager
 * before calling initTabs, because the adapter needs the pager; initTabs then adds the tabs and
 * starts LoadTemplatesTask. When the task ends, updateTemplates stores the categories and tells
 * every TemplateFragment tab to reload, and fragments can look up a category by name through
 * getItemsByName. Back also reopens LauncherPreference when the activity was started with the
 * from_preference extra set.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.app.LauncherPreference;
import com.baidu.launcher.thememanager.view.ExActionBar;

import java.util.ArrayList;
import java.util.Iterator;

public class FreeHomeConfigActivity extends FragmentActivity {

	private TabHost tabHost;
	private ViewPager viewPager;
	private TabsAdapter pagerAdapter;
	private View graphTab;
	private View constellationTab;

	/**
	 * Holds TemplateCategory objects and stays null until LoadTemplatesTask finishes, so lookups
	 * before then find nothing.
	 */
	private ArrayList templates;  // save all available templates

	private boolean fromPreference = false;

	private void updateTemplates(ArrayList templates) {
		this.templates = templates;
		// If the adapter does not exist yet, only the list is stored and no fragment is notified.
		if (pagerAdapter != null) {
			for (int i = 0; i < pagerAdapter.getTabCount(); i++) {
				Fragment fragment = pagerAdapter.getFragment(i);
				if (fragment instanceof TemplateFragment) {
					((TemplateFragment)fragment).onTemplatesLoaded();
				}
			}
		}
	}

	private void initTabs() {

		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();

		LayoutInflater inflater = LayoutInflater.from(this);
		graphTab = inflater.inflate(R.layout.freehome_tab, null);
		constellationTab = inflater.inflate(R.layout.freehome_tab, null);

		((TextView)graphTab.findViewById(R.id.text)).setText(R.string.graph);
		((TextView)constellationTab.findViewById(R.id.text)).setText(R.string.constellation);
		graphTab.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

		// The adapter links the tab host to the pager; constellation is added first, then graph.
		pagerAdapter = new TabsAdapter(this, tabHost, viewPager);

		pagerAdapter.addTab(tabHost.newTabSpec("constellation").setIndicator(constellationTab),
						   ConstellationFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec("graph").setIndicator(graphTab),
						   GraphFragment.class, null);

		// load template categories
		new LoadTemplatesTask(this).execute();
	}

	/**
	 * Returns the template list of the first category whose name equals the given name, skipping
	 * categories with a null name. Returns null when the categories are not loaded yet or when
	 * none matches.
	 */
	public ArrayList getItemsByName(String name) {
		if (templates != null) {
			Iterator iterator = templates.iterator();
			while (iterator.hasNext()) {
				TemplateCategory group = (TemplateCategory)iterator.next();
				if (group.name != null) {
					if (group.name.equals(name)) {
						return group.getTemplates();
					}
				}
			}
		}

		return null;
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first; after that, the preference screen is started as a
		// separate activity.
		super.onBackPressed();
		if(fromPreference) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LauncherPreference.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  // must precede setContentView
		setContentView(R.layout.freehome_main_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customize_action_bar);
		ExActionBar actionBar = (ExActionBar)findViewById(R.id.actionbar);
		actionBar.setActionBarIcon(getResources().getDrawable(R.drawable.ic_home_setting));
		actionBar.setOperationBar(View.INVISIBLE);
		actionBar.setActionBarBackVisible(View.GONE);
		actionBar.setTextColor(getResources().getColor(R.color.white));
		String title = getResources().getString(R.string.select_freehome_template);
		actionBar.setTextValue(title);
		RelativeLayout bar = (RelativeLayout) findViewById(R.id.actionbar_group);
		bar.setBackgroundResource(R.drawable.yi_ab_solid_light_baidu);
		viewPager = (ViewPager)findViewById(R.id.pager);
		initTabs();
		// Read after initTabs, so this flag only affects back handling, not how the tabs are
		// built.
		fromPreference = getIntent().getBooleanExtra("from_preference", false);
	}

	/** Reads the template categories off the UI thread and hands them to the activity. */
	static class LoadTemplatesTask extends AsyncTask<Void, Void, ArrayList> {
		private final FreeHomeConfigActivity activity;

		LoadTemplatesTask(FreeHomeConfigActivity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			// Runs off the UI thread; whatever list comes back, null included, is passed to
			// updateTemplates on the UI thread in onPostExecute.
			return FreeHomeManager.getInstance(activity).getTemplateCategories();
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			activity.updateTemplates(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once the list is cleared, getItemsByName finds no category and returns null.
		if (templates != null) {
			templates.clear();
		}
	}
}
