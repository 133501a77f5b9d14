/*
 * A widget icon that opens the theme popup dialog when tapped. onClick disables the icon and
 * inflates a Popupview. It then picks a location code from the icon's distance to the screen
 * edges, compared with thresholds from the dimen resources. It also works out how far the logo
 * centre is from the screen centre. ThemeWidgetManager builds the dialog from these values, and
 * show and dismiss listeners are attached before it is shown. onFinishInflate must run before any
 * click, because it loads the thresholds and finds iconView and logoView.
 */
package com.baidu.launcher.ui.widget.baidu.theme;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.launcher.R;
import com.baidu.launcher.stats.StatsReporter;

public class ThemeIcon extends FrameLayout implements View.OnClickListener {

    /**
     * Static, so every instance shares them. They are loaded in onFinishInflate from the min_left,
     * min_right and min_top dimens.
     */
    private static int minLeft;
    private static int minRight;
    private static int minTop;

    private ImageView logoView;
    Popupview popup;
    View iconView;
    private Context context;

    public ThemeIcon(Context context) {
        super(context);
        this.context = context;
    }

    public ThemeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ThemeIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // 0 top, 1 left top, 2 right top, 3 left bottom, 4 right bottom, 5 center
    private int getShowLocation() {
        int location;
        int[] lrt = getThemeIconLocationOnScreen();
        int l = lrt[0];
        int r = lrt[2];
        int t = lrt[1];
        
        // Example with minLeft=100, minRight=100, minTop=200. l=50, t=100 gives 1. l=300, r=300,
        // t=100 gives 0. l=600, r=50, t=100 gives 2. l=50, t=400 gives 3. l=300, r=50, t=400 gives
        // 4. Any other case, including values equal to a threshold, gives 5.
        if(l >= minLeft || t >= minTop ) {
            if(l > minLeft && r > minRight && t < minTop)
                location = 0;
            else if(r < minRight && t < minTop)
                location = 2;
            else if( l < minLeft && t > minTop )
                location = 3;
            else if( r < minRight && t > minTop)
                location = 4;
            else 
                location = 5;
        }
        else{
            location = 1;
        }
        return location;
    }

    private int getStatusBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.status_bar_height);
    }

    private int[] getThemeIconLocationOnScreen() {
        int[] location = new int[2];
        int[] wh = getWidthHeight();
        iconView.getLocationOnScreen(location);
        // Returns left, top, right gap and bottom gap, in that order. Each gap is the screen size
        // minus the view's position and size. getShowLocation reads index 2 as the right gap.
        return new int[] { location[0], location[1], wh[0] - location[0] - iconView.getWidth(),
                wh[1] - location[1] - iconView.getHeight() };
    }

    // 0: width; 1: height
    private int[] getWidthHeight() {
        // Uses the default display's full pixel size from its DisplayMetrics.
        int[] wh = new int[2];
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;
        return wh;
    }

    @Override
    public void onClick(View v) {
        StatsReporter.recordThemeIconClick(context);
        // The icon stays disabled from here on, so further taps are ignored while it is off.
        iconView.setEnabled(false);
        int location;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popup = (Popupview) inflater.inflate(R.layout.theme_icon_popupwindow, null);
        location = getShowLocation();
        int[] logo_location = new int[2];
        logoView.getLocationInWindow(logo_location);
        // 激活弹窗的中间点相对于窗口的x坐标
        int item_x = logo_location[0] + logoView.getWidth() / 2;
        int item_y = logo_location[1] + logoView.getHeight() / 2;
        // x and y are the logo centre's offset from the screen centre. Example: a 720x1280 screen,
        // a logo centre at (600,300) and a status bar of 50 give x=240 and y=300-640-25=-365. For
        // the center variant, y is moved up by half the logo height and then down by 14.
        int x = item_x - getWidthHeight()[0] / 2;
        int y = item_y - getWidthHeight()[1] / 2 - getStatusBarHeight() / 2;
        if (location == 5) {
            y = y - logoView.getHeight() / 2 + 14;
        }
        // The offsets are passed as y first, then x.
        ThemePopupDialog dialog = ThemeWidgetManager.getInstance().createDialog(context, popup, location, y, x);
        dialog.setOnShowListener(new PopupShowListener(this));
        dialog.setOnDismissListener(new PopupDismissListener(this));
        dialog.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = context.getResources();
        // getDimension returns pixels as a float, and the cast drops the fraction.
        minTop = (int) resources.getDimension(R.dimen.min_top);
        minLeft = (int) resources.getDimension(R.dimen.min_left);
        minRight = (int) resources.getDimension(R.dimen.min_right);

        iconView = findViewById(R.id.widget_theme_icon);
        logoView = (ImageView) findViewById(R.id.widget_theme_logo);
        iconView.setOnClickListener(this);
    }

}
