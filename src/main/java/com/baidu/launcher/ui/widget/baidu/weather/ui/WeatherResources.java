/*
 * A lazily built singleton decodes the cloud layer and three particle bitmaps once. Static helpers
 * map a condition string to a motion type, a background drawable and an icon drawable.
 * getMotionType is the only classifier, and getBackground and getForecastIcon both switch on its
 * result, so a new condition word only needs adding there. Day or night is judged from the device
 * clock's hour.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.launcher.R;

import java.util.Calendar;

/**
 * The weather widget's pictures: clock digits, and by condition (the server's English words) the
 * background, icon and kind of motion, plus the motion's particle and cloud layer bitmaps.
 */
public class WeatherResources {
    /**
     * The array is indexed by digit value, so digitDrawables[7] is the picture for 7; the order
     * must stay 0 to 9.
     */
    public static final int[] digitDrawables = {
            R.drawable.weather_digit_0, R.drawable.weather_digit_1, R.drawable.weather_digit_2,
            R.drawable.weather_digit_3, R.drawable.weather_digit_4, R.drawable.weather_digit_5,
            R.drawable.weather_digit_6, R.drawable.weather_digit_7, R.drawable.weather_digit_8,
            R.drawable.weather_digit_9
    };
    /**
     * Built by the first getInstance call and kept in this static field, which nothing here
     * clears.
     */
    private static WeatherResources instance;

    public final Bitmap topLayerImage;
    public final Bitmap midLayerImage;
    public final Bitmap bottomLayerImage;
    private final Bitmap sunny;
    private final Bitmap night;
    private final Bitmap snow;

    private WeatherResources(Context context) {
        // The cloud is decoded once. topLayerImage is that same bitmap, and the other two layers
        // are scaled copies at three-quarter and half size.
        Bitmap cloud = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_cloud_layer);
        topLayerImage = cloud;
        midLayerImage = scaled(cloud, 0.75f);
        bottomLayerImage = scaled(cloud, 0.5f);
        sunny = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_particle_sunny);
        night = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_particle_night);
        snow = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_particle_snow);
    }

    /**
     * Being synchronized means only the first caller builds the instance. The context passed on
     * that first call is the one used; later contexts are ignored.
     */
    public static synchronized WeatherResources getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherResources(context);
        }
        return instance;
    }

    private static Bitmap scaled(Bitmap b, float f) {
        // Each side is scaled and truncated, with a floor of 1 pixel so createScaledBitmap never
        // gets a zero size. For example, 30×10 at 0.5 gives 15×5, and 1×1 at 0.5 stays 1×1.
        return Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * f)),
                Math.max(1, (int) (b.getHeight() * f)), true);
    }

    // Slow particles are the largest (nearest), fast ones the smallest.
    public Bitmap getSnowSlowImage() {
        return snow;
    }

    public Bitmap getSnowMediumImage() {
        // Unlike the slow images, the medium and fast images are new bitmaps scaled on every call,
        // not kept.
        return scaled(snow, 0.75f);
    }

    public Bitmap getSnowFastImage() {
        return scaled(snow, 0.5f);
    }

    public Bitmap getSunnyDaySlowImage() {
        return sunny;
    }

    public Bitmap getSunnyDayMediumImage() {
        return scaled(sunny, 0.75f);
    }

    public Bitmap getSunnyDayFastImage() {
        return scaled(sunny, 0.5f);
    }

    public Bitmap getSunnyNightSlowImage() {
        return night;
    }

    public Bitmap getSunnyNightMediumImage() {
        return scaled(night, 0.75f);
    }

    public Bitmap getSunnyNightFastImage() {
        return scaled(night, 0.5f);
    }

    private static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Night runs from 19:00 through 05:59: hours 19 and 5 count as night, and hours 6 and 18
        // as day.
        return hour < 6 || hour >= 19;
    }

    /**
     * 0 clear day, 1 clear night, 2 clouds (the three layers), 3 rain, 4 thunder, 5 fog, 6 snow.
     */
    public static int getMotionType(String condition, Context context) {
        // Matching is by substring on the lower-cased text, and the test order sets priority.
        // "Rain and Snow" gives 6 because snow is tested first, and "Thunder Shower" gives 4
        // before the rain test is reached. A null or unmatched condition falls through to clear,
        // day or night by the clock.
        String c = condition == null ? "" : condition.toLowerCase();
        if (c.contains("snow")) {
            return 6;
        } else if (c.contains("thunder")) {
            return 4;
        } else if (c.contains("rain") || c.contains("shower")) {
            return 3;
        } else if (c.contains("fog")) {
            return 5;
        } else if (c.contains("cloud") || c.contains("overcast")) {
            return 2;
        }
        return isNight() ? 1 : 0;
    }

    public static int getBackground(String condition, Context context) {
        // Only clear day, clear night and snow get their own background; clouds, rain, thunder and
        // fog share the cloud background.
        switch (getMotionType(condition, context)) {
            case 0:
                return R.drawable.widget_weather_sun_background;
            case 1:
                return R.drawable.widget_weather_night_background;
            case 6:
                return R.drawable.widget_weather_snow_background;
            default:
                return R.drawable.widget_weather_cloud_background;
        }
    }

    public static int getIcon(String condition, Context context) {
        // The clock supplies the night flag, so a clear condition shows the moon from 19:00 until
        // 06:00.
        return getForecastIcon(condition, context, isNight());
    }

    /** The icon of a condition; night gives the moon for a clear sky. */
    public static int getForecastIcon(String condition, Context context, boolean night) {
        // For types 0 and 1, only the night argument decides between sun and moon. Thunder shares
        // the rain icon, and fog and clouds fall to the cloud icon.
        switch (getMotionType(condition, context)) {
            case 0:
            case 1:
                return night ? R.drawable.weather_icon_moon : R.drawable.weather_icon_sun;
            case 3:
            case 4:
                return R.drawable.weather_icon_rain;
            case 6:
                return R.drawable.weather_icon_snow;
            default:
                return R.drawable.weather_icon_cloud;
        }
    }
}
