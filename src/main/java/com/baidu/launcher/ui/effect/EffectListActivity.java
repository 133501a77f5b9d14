/*
 * Shows a grid of effects under a styled action bar, backed by an EffectAdapter that is given the
 * static LauncherConfig.effectType. onCreate builds the bar and grid and passes the type once.
 * onResume passes it again and redraws the grid, so a change made while this screen was hidden
 * shows on return.
 */
package com.baidu.launcher.ui.effect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.config.LauncherConfig;
import com.baidu.launcher.thememanager.view.ExActionBar;

public class EffectListActivity extends Activity {
  private GridView gridView;
  private EffectAdapter adapter;
  
  /**
   * super.onBackPressed() finishes the activity, and overriding the transition right after it
   * replaces the default exit animation with the slide.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.exit_left_in, R.anim.exit_right_out);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.effect_list);

    ExActionBar actionBar = (ExActionBar) findViewById(R.id.actionbar);
    actionBar.setActionBarIcon(getResources().getDrawable(R.drawable.desktop_effect_title));
    actionBar.setOperationBar(View.INVISIBLE);
    actionBar.setBackIcon(getResources()
        .getDrawable(R.drawable.ic_desktop_setting_ab_back_light_hdpi));
    actionBar.setTextValue(getResources().getString(R.string.effect_title));
    actionBar.setTextColor(getResources().getColor(R.color.white));
    RelativeLayout actionBarLayout = (RelativeLayout) findViewById(R.id.actionbar_group);
    actionBarLayout.setBackgroundResource(R.drawable.yi_ab_solid_light_baidu);
    
    gridView = (GridView) this.findViewById(R.id.effect_grid_view);
    adapter = new EffectAdapter(this);
    adapter.setEffectType(LauncherConfig.effectType);
    gridView.setAdapter(adapter);
  }

  @Override
  public void onResume() {
    super.onResume();
    // onResume also runs right after onCreate, so the first display sets the type twice; adapter
    // must already exist, which onCreate ensures.
    adapter.setEffectType(LauncherConfig.effectType);
    adapter.notifyDataSetChanged();
    // The enter slide is applied on every resume, including returns from other screens.
    overridePendingTransition(R.anim.enter_right_in, R.anim.enter_left_out);
  }

}
