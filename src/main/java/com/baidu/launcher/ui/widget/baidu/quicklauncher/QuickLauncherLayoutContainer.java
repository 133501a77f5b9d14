/*
 * Hosts three app-icon layouts (most used, recently launched, recently installed) around a circle
 * and rotates between them when the user drags or taps a tab in the centre. A drag turns each
 * touch point into a polar angle with angleOf and adds the change to angle. The same drag turns
 * the CenterTabs oval the opposite way, recomputes alpha and lays out the current layout again. On
 * release the angle snaps to the centre of its 120-degree sector through animateToAngle, whose
 * OvalAnimator listeners receive this container. The current type lives in QuickLauncherManager,
 * and showLayout, angleForIndex and angleForTab read or write it, so tab angles depend on which
 * type is current when they run.
 */
package com.baidu.launcher.ui.widget.baidu.quicklauncher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.AppInfo2;
import com.baidu.launcher.ui.anim.OvalAnimator;
import com.baidu.launcher.ui.common.AlphaDrawable;

import java.util.List;

/**
 * 快速启动
 * 1. 三个Layout，根据不同的状态，显示不同的 Layout
 */
public class QuickLauncherLayoutContainer extends FrameLayout {

    /**
     * Scale applied to each icon drawable in fillLayout; it is static, so all containers share the
     * value last set by init.
     */
    private static float iconScale;
    QuickLauncherLayout currentLayout;

    private GestureDetector gestureDetector; // 手势监听
    private QuickLauncherLayout mostUsedLayout, recentlyLaunchedLayout, recentlyInstalledLayout;
    /**
     * Container rotation in degrees; 90 is the centre of sector 0 in quadrantOf, where updateAlpha
     * gives full opacity.
     */
    private float initialAngle = 90;
    public float angle = initialAngle;

    /**
     * 是否可以进行自由拖动
     */
    boolean gestureEnabled = true;

    /**
     * 上一次触摸点的角度值
     */
    private double touchAngle;
    /**
     * Angle chosen on release by snapAngleForQuadrant; it is only animated to when it differs from
     * angle.
     */
    private float snapAngle;

    /**
     * 动画时长
     */
    private long animDuration = 500;
    /**
     * 透明度，随着 angle 变化的
     */
    public int alpha = 0xff;

    OvalAnimator animator;
    CenterTabs centerTabs;
    /**
     * Oval start angle at the beginning of an animation and the distance from it to the field
     * targetAngle, both set in animateToAngle.
     */
    float startAngle, angleDelta;
    int activeIndex = -1;
    float pendingAngle;
    /**
     * Target oval angle, not container angle, picked in animateToAngle from angleForTab or
     * edgeAngle.
     */
    public float targetAngle;
    View activeView = null;

    public QuickLauncherLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * 当前触摸点相对于 下标轴 的角度值
     */
    private double angleOf(double x, double y) {
        // Moves the origin to the layout centre and flips y so it points up; x uses currentSize
        // but y uses layoutSize.
        x -= currentLayout.currentSize / 2d;
        y = currentLayout.layoutSize - y;
        y -= currentLayout.layoutSize / 2d;

        double angle = 0d;
        int quadrant = quadrant(x, y);
        // asin gives -90..90, so quadrants 1 and 4 map directly, with 4 shifted by 360 into
        // 270..360, and quadrants 2 and 3 become 180 minus it; e.g. a point straight left of
        // centre is quadrant 2 and returns 180.
        switch (quadrant) {
            case 1:
            case 4:
                angle = (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
                if (quadrant == 4)
                    angle += 360;
                break;
            case 2:
            case 3:
                angle = 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
                break;
        }
        return angle;
    }

    private static int quadrant(double x, double y) {
        // Points on an axis go to quadrants 1 and 2: an x of 0 counts as the right side and a y of
        // 0 as the upper side.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    private float interceptY(float x1, float y1, float x2, float y2) {

        // k is the slope of the line through both points, and the returned value is where that
        // line meets x = 0.
        float k = (y2 - y1) / (x2 - x1);
        return y1 - k * x1;
    }

    /**
     * @return 所在的扇区
     */
    private int quadrantOf(float angle) {
        // Splits the circle into three 120-degree sectors centred on 90 (sector 0), 210 (sector 1)
        // and 330 (sector 2); e.g. 160 gives 1, and 10 or 300 give 2, while 270 itself falls in
        // sector 1.
        int quadrant = 0;
        if (angle >= 30 && angle < 150) {
            quadrant = 0;
        } else if (angle <= 270 && angle >= 150) {
            quadrant = 1;
        } else if (angle < 30 || angle >= 270) {
            quadrant = 2;
        }
        return quadrant;
    }

    int snapAngleFor(boolean increasing) {
        int snapAngle = 0;
        // Returns the sector edge ahead of or behind angle, with edges 120 apart (-30, 90, 210,
        // 330, 450); outside 90..330 the result goes past 360 or below 0, e.g. 340 increasing
        // gives 450 and 40 decreasing gives -30.
        if (angle < 330 && angle >= 210) {
            snapAngle = increasing ? 330 : 210;
        } else if (angle < 210 && angle >= 90) {
            snapAngle = increasing ? 210 : 90;
        } else {
            snapAngle = increasing ? (angle >= 330 ? 450 : 90) : (angle < 90 ? -30 : 330);
        }

        return snapAngle;
    }

    void launchApp(ComponentName activity) {
        if (activity != null) {
            // The launch runs on a new thread through LaunchRunnable, so this returns at once; a
            // null component does nothing.
            Thread thread = new Thread(new LaunchRunnable(this, activity));
            thread.start();
        }
    }

    boolean isOutsideCircle(float x, float y) {
        int w = getWidth(), h = getHeight();
        // True when the point lies farther from the view centre than half the height less 20
        // pixels; the halves use integer division.
        return Math.sqrt((x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2)) > (h / 2 - 20);
    }

    boolean isFlingAcross(MotionEvent e1, MotionEvent e2) {
        // Both points are converted to centre-relative coordinates with y pointing up, as in
        // angleOf.
        int from = quadrant(e1.getX() - currentLayout.currentSize / 2,
                currentLayout.layoutSize / 2 - e1.getY());
        int to = quadrant(e2.getX() - currentLayout.currentSize / 2,
                currentLayout.layoutSize / 2 - e2.getY());
        float k = interceptY(e1.getX() - currentLayout.currentSize / 2, currentLayout.layoutSize / 2 - e1.getY(), e2.getX()
                - currentLayout.currentSize / 2, currentLayout.layoutSize / 2 - e2.getY());
        float deltaY = e2.getY() - e1.getY();
        boolean flingAcross = false;
        // Moving into the next quadrant counter-clockwise, from 1 to 2 through to 4 to 1, counts
        // as a fling across.
        if ((from == 1 && to == 2) || // first
                (from == 2 && to == 3) || // second
                (from == 3 && to == 4) || // third
                (from == 4 && to == 1)) {
            flingAcross = true;
        }
        // 跨越对角象限时，根据连线与 y 轴的截距判断方向
        if ((from == 1 && to == 3 && k > 0) || (from == 3 && to == 1 && k < 0)
                || (from == 2 && to == 4 && k < 0) || (from == 4 && to == 2 && k > 0)) {
            // A positive intercept means the line passes above the centre, so going from 1 to 3
            // went through quadrant 2, which is counter-clockwise.
            flingAcross = true;
        }

        // Within one quadrant, moving up the screen on the right half or down on the left half is
        // also counter-clockwise; deltaY is in screen coordinates, where negative means up.
        if (from == to) {
            if (from == 1 || from == 4) {
                if (deltaY < 0) {
                    flingAcross = true;
                }
            } else if (from == 3 || from == 2) {
                if (deltaY > 0) {
                    flingAcross = true;
                }
            }

        }

        return flingAcross;
    }

    private float edgeAngle(boolean increasing) {
        float ovalEdgeAngle = 0;
        // This reads the CenterTabs oval angle, which turns opposite to angle, so increasing
        // returns the lower edge of its band; e.g. an oval at 100 gives 90 increasing and 210
        // decreasing.
        float current = centerTabs.getOvalStartAngle();
        if (current >= 210 && current < 330) {
            ovalEdgeAngle = increasing ? 210 : 330;
        } else if (current >= 90 && current < 210) {
            ovalEdgeAngle = increasing ? 90 : 210;
        } else {
            ovalEdgeAngle = increasing ? (current >= 330 ? 330 : -30) : (current < 90 ? 90
                    : 450);
        }
        return ovalEdgeAngle;
    }

    protected void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        iconScale = 0.88888f;
    }

    final void layoutCurrent() {
        currentLayout.layoutChildren();
    }

    public void animateToAngle(float targetAngle, int index, boolean snappingTab) {
        // goNext is true when rotating to a smaller angle; edgeAngle is then asked for the
        // opposite direction because the oval turns the other way.
        final boolean goNext = this.angle > targetAngle;

        // With snappingTab the oval target comes from the tab index; otherwise it is the band edge
        // of the oval's current angle.
        if (snappingTab)
            this.targetAngle = angleForTab(index);
        else
            this.targetAngle = edgeAngle(!goNext);
        startAngle = centerTabs.getOvalStartAngle();
        angleDelta = this.targetAngle - startAngle;

        // A running animation is cancelled first, so this method never leaves two animators
        // running together.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = new OvalAnimator();
        // The range uses the parameter targetAngle, which is the container angle, not the oval
        // target stored in the field of the same name.
        animator.setRange(angle, targetAngle);
        animator.addUpdateListener(new AnimationUpdateListener(this));
        animator.addEndListener(new AnimationEndListener(this));
        animator.setDuration(animDuration);
        animator.start();
    }


    public void showLayout(int type) {
        // The type is stored in the manager first, because angleForIndex and angleForTab read it
        // to pick later angles.
        QuickLauncherManager qlm = QuickLauncherManager.getInstance(getContext());
        qlm.setCurrentType(type);
        List<AppInfo2> apps = qlm.getApps(type);
        qlm.setApps(apps);

        QuickLauncherLayout layout = layoutFor(type);
        setCurrentLayout(layout);
        currentLayout.requestLayout();
        currentLayout.setVisibility(VISIBLE);
    }

    private float angleForIndex(int index) {
        float angle = 0;
        // Maps a tab index to the container angle to rotate to, given the type current before the
        // switch; e.g. from type 0, tab 1 gives 90 and any other tab gives 330.
        int prevIndex = QuickLauncherManager.getInstance(getContext()).getCurrentType();
        if (prevIndex == 0) {
            angle = index == 1 ? 90 : 330;
        } else if (prevIndex == 1) {
            angle = index == 2 ? -30 : 210;
        } else {
            angle = index == 1 ? 450 : 210;
        }
        return angle;
    }

    /**
     * @param tabIndex
     * @return 返回每个 tab 应该保存的角度
     */
    private float angleForTab(int tabIndex) {
        // Starts as the index itself, which is returned unchanged only when the current type is
        // not 0, 1 or 2.
        float tabAngle = tabIndex;

        int curIndex = QuickLauncherManager.getInstance(getContext()).getCurrentType();
        // Each branch picks the oval angle for the tab relative to the current type; e.g. current
        // type 1 with tab 0 gives 90, and tab 2 gives 330.
        if (curIndex == 0) {
            tabAngle = tabIndex == 2 ? -30 : 210;
        } else if (curIndex == 1) {
            tabAngle = tabIndex == 0 ? 90 : 330;
        } else if (curIndex == 2) {
            tabAngle = tabIndex == 1 ? 210 : 450;
        }
        return tabAngle;
    }

    public void onCenterTouch(MotionEvent event) {
        if (animating)
            return;

        int width = centerTabs.getWidth(), height = centerTabs.getHeight();
        float centerX = event.getX();
        int index = -1;
        // A line at height/2 minus width/4 times tan 30 degrees splits the tabs: above it is tab
        // 1, and below it the left half is tab 0 and the right half tab 2; e.g. a 200 by 200 view
        // puts the line near y 71.
        if (event.getY() < (float) (height / 2 - (width / 4 * Math.tan(Math.toRadians(30))))) {
            index = 1;
        } else {
            if (centerX <= width / 2) {
                index = 0;
            } else {
                index = 2;
            }
        }

        int current = QuickLauncherManager.getInstance(getContext()).getCurrentType();
        // Tapping the tab already current does nothing.
        if (index != current) {
            animateToAngle(angleForIndex(index), index, true);
        }
    }

    public void fillLayout(QuickLauncherLayout quickLauncherLayout, List<AppInfo2> apps, boolean clear) {
        if (quickLauncherLayout == null || apps == null)
            return;
        // Existing children are removed first, so each call replaces the icons.
        quickLauncherLayout.removeAllViews();
        // Only the first six apps are examined; an entry without an icon is skipped after its view
        // is inflated and still counts toward the six.
        for (int i = 0; i < apps.size() && i < 6; i++) {
            QuickLauncherView qlv = (QuickLauncherView) LayoutInflater.from(getContext()).inflate(R.layout.quick_launch_icon, this, false);
            AppInfo2 app = apps.get(i);
            if (app.icon == null) {
                continue;
            }
            AlphaDrawable d = new AlphaDrawable(app.icon, iconScale);
            // With clear, icon and label start fully transparent; otherwise they use the alpha
            // derived from the current angle.
            if (clear) {
                d.setIconAlpha(0);
                qlv.setTextColor(Color.argb(0, 0xff, 0xff, 0xff));
            } else {
                d.setIconAlpha(alpha);
                qlv.setTextColor(Color.argb(alpha, 0xff, 0xff, 0xff));
            }
            qlv.actionEnabled = false;
            qlv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            qlv.setText(app.title);
            // The AppInfo2 is kept as the view's tag so the app can be recovered from the view.
            qlv.setTag(app);
            quickLauncherLayout.addView(qlv);
        }
    }

    public void fillCurrent(List<AppInfo2> apps) {
        fillLayout(currentLayout, apps, false);
    }

    /**
     * Checked by onCenterTouch and onTouchEvent; while it is true, both ignore input.
     */
    protected boolean animating = false;

    public boolean isAnimating() {
        return animating;
    }

    public QuickLauncherLayout layoutFor(int type) {
        QuickLauncherLayout layout = null;
        // Type 0 is most used, 1 recently launched and 2 recently installed; any other value gives
        // null.
        if (type == 2) {
            layout = recentlyInstalledLayout;
        } else if (type == 0) {
            layout = mostUsedLayout;
        } else if (type == 1) {
            layout = recentlyLaunchedLayout;
        }
        return layout;
    }

    public void updateAlpha() {
        // Alpha follows |sin(1.5 × (angle − 90))| in degrees, giving 255 at the sector centres 90,
        // 210 and 330 and 0 at the sector borders 150, 270 and 30 used by quadrantOf.
        double progress = Math.abs(Math.sin(Math.toRadians((angle - 90) * 3.0f / 2)));
        alpha = 0xff - (int) (progress * 0xff);
    }

    ////////////////////////////////////////////////////

    public QuickLauncherLayout getCurrentLayout() {
        return currentLayout;
    }

    public void setCurrentLayout(QuickLauncherLayout currentLayout) {
        this.currentLayout = currentLayout;
    }

    public QuickLauncherLayout getMostUsedLayout() {
        return mostUsedLayout;
    }

    public QuickLauncherLayout getRecentlyInstalledLayout() {
        return recentlyInstalledLayout;
    }

    public QuickLauncherLayout getRecentlyLaunchedLayout() {
        return recentlyLaunchedLayout;
    }


    @Override
    protected void onFinishInflate() {
        //找到所有的view
        mostUsedLayout = (QuickLauncherLayout) findViewById(R.id.quick_laucnher_expend_layout_1);
        // Layout ids 1, 2 and 3 hold types 0, 1 and 2, matching layoutFor; the recently launched
        // layout becomes current by default.
        recentlyLaunchedLayout = (QuickLauncherLayout) findViewById(R.id.quick_laucnher_expend_layout_2);
        recentlyInstalledLayout = (QuickLauncherLayout) findViewById(R.id.quick_laucnher_expend_layout_3);
        centerTabs = (CenterTabs) findViewById(R.id.center_tab);
        //设置最初展示的layout布局
        currentLayout = recentlyLaunchedLayout;
        super.onFinishInflate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 1. 动画状态是，不能进行任何操作
        // 2. 未激活，不能操作
        if ((animator != null && animating) || !isEnabled()) {
            // Returning false here also keeps the gesture detector from seeing the event.
            return false;
        }

        // 只有允许自由拖动时
        if (gestureEnabled == true) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 获得触摸点
                    touchAngle = angleOf(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the angle snaps to its sector's centre; the sector number is
                    // passed as the index, but with snappingTab false animateToAngle takes the
                    // oval's band edge instead.
                    int quadrant = quadrantOf(angle);
                    snapAngle = snapAngleForQuadrant(quadrant);
                    if (snapAngle != angle)
                        animateToAngle(snapAngle, quadrant, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    //2. 计算触发点的角度
                    double currentTouchAngle = angleOf(event.getX(), event.getY());
                    //所滑过的角度
                    angle += (float) (currentTouchAngle - touchAngle);
                    // The oval turns by the same amount in the opposite direction.
                    centerTabs.setOvalStartAngle(centerTabs.getOvalStartAngle() - (float) (currentTouchAngle - touchAngle));
                    centerTabs.setAlpha(alpha);
                    centerTabs.invalidate(0, 0, centerTabs.getRight(), centerTabs.getBottom());

                    //3. 保证不超过360 角度
                    if (angle > 360) {
                        // One correction is enough while each move changes angle by less than 360
                        // degrees.
                        angle -= 360;
                    } else if (angle < 0) {
                        angle += 360;
                    }

                    //4.透明度的改变
                    updateAlpha();

                    //5.当前布局进行重新摆放
                    layoutCurrent();

                    // Saving this angle makes the next move add only its own change.
                    touchAngle = currentTouchAngle;
                    break;
            }
        }

        // The detector sees every accepted event, whether or not dragging is enabled.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Sector 2 snaps to -30 below 30 degrees and to 330 otherwise, so an angle of 10 travels 40
     * degrees rather than 320; unknown sectors fall back to 90.
     */
    private int snapAngleForQuadrant(int quadrant) {
        int angle;
        switch (quadrant) {
            default:
            case 0:
                angle = 90;
                break;
            case 2:
                angle = this.angle < 30 ? -30 : 330;
                break;
            case 1:
                angle = 210;
                break;
        }
        return angle;
    }
}
