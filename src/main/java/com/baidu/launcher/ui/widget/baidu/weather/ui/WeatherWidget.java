/*
 * Drives a launcher home-screen widget that shows a digit-image clock, the date, the current
 * weather with air quality, and a three-day forecast. onFinishInflate binds the child views. The
 * launcher then calls onItemAttached or onItemLaunched, which register the widget with the shared
 * ClockManager and WeatherManager and request a weather fetch. Results come back through the
 * callbacks: onTimeChanged redraws the clock on each tick and requests a refresh once the last
 * update is more than six hours old, and onWeatherChanged and onWeatherRestored fill the panels.
 * onError (for most actions), onAutoLocationFail and onAnimationEnd stop the spinning update icon
 * and show a failure text. The instance count, last update time and pending-network flag are
 * static and shared by every instance.
 */
package com.baidu.launcher.ui.widget.baidu.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.launcher.R;
import com.baidu.launcher.data.model.LauncherItem;
import com.baidu.launcher.ui.widget.baidu.WidgetListener;
import com.baidu.launcher.ui.widget.baidu.weather.manager.ClockManager;
import com.baidu.launcher.ui.widget.baidu.weather.manager.WeatherListener;
import com.baidu.launcher.ui.widget.baidu.weather.manager.WeatherManager;
import com.baidu.launcher.ui.widget.baidu.weather.manager.WeatherObserver;
import com.baidu.launcher.ui.widget.baidu.weather.model.CityItem;
import com.baidu.launcher.ui.widget.baidu.weather.model.ForecastResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.PmResult;
import com.baidu.launcher.ui.widget.baidu.weather.util.LocationUtil;
import com.baidu.launcher.ui.widget.baidu.weather.ui.WeatherResources;
import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance takes launcher lifecycle, clock, weather and animation callbacks at once, because
 * it implements the launcher widget, weather observer, weather listener and rotation listener
 * interfaces.
 */
public class WeatherWidget extends FrameLayout implements WidgetListener, WeatherObserver, WeatherListener, RotationListener
{
    /**
     * Refresh threshold in milliseconds used by isOutdated: 21600000 ms is 6 hours. Because it is
     * static, it applies to every instance.
     */
    private static long updateInterval = 21600000;
    /**
     * Number of bound widget instances. The managers are initialized only while it is 0. onDetach
     * lowers it by one.
     */
    private static int widgetCount = 0;
    /**
     * Time of the last refresh, shared by every instance. It starts null, is set to now on the
     * first clock tick and by onWeatherChanged, and is moved one hour forward each time
     * onTimeChanged requests an update.
     */
    private static Date lastUpdateTime = null;
    /**
     * Set when an update was wanted while offline. onNetworkConnected requests the update and
     * clears it; because the flag is shared, one instance's reconnect clears it for all of them.
     */
    private static boolean needUpdateOnNetwork = false;
    /**
     * True once weather has been drawn and false after a location change. onWindowFocusChanged
     * resumes the particle motion only while it is true.
     */
    private boolean hasWeatherData = false;
    private LinearLayout clockLayout;
    private ImageView hour1View;
    private ImageView hour2View;
    private ImageView minute1View;
    private ImageView minute2View;
    private TextView ampmView;
    private TextView dateView;
    private TextView weekView;
    private TextView locationView;
    private TextView temperatureView;
    private TextView conditionView;
    private TextView pmValueView;
    TextView updateTimeView;
    private LinearLayout weatherGrid;
    private TextView dayOneDate;
    private TextView dayThreeDate;
    private TextView dayTwoDate;
    private TextView dayOneCondition;
    private TextView dayTwoCondition;
    private TextView dayThreeCondition;
    private TextView dayOneTemp;
    private TextView dayTwoTemp;
    private TextView dayThreeTemp;
    ImageView dayOneIcon;
    ImageView dayTwoIcon;
    ImageView dayThreeIcon;
    private TextView pmIndexView;
    private LinearLayout locationArea;
    LinearLayout leftTopLayout;
    private LinearLayout topRightLayout;
    private LinearLayout updateZone;
    /**
     * Spinning refresh icon. It is started whenever a fetch is requested and stopped by success,
     * error, location failure or the end of its own animation.
     */
    RotationImageView update;
    RotateFrameLayout rotateBoard;
    private FrameLayout frontLayout;
    LinearLayout backLayout;
    ImageView weatherIconView;
    private TextView cityNameBackView;
    BrownianMotionView brownianView;
    /**
     * Holds the three forecast icon values for days one to three. onWeatherChanged and
     * onWeatherRestored clear and refill it, and because it is static the last instance to receive
     * data sets its contents.
     */
    static ArrayList dayIcons = new ArrayList();

    public WeatherWidget(Context context)
    {
        super(context);
    }

    public WeatherWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WeatherWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the current hour for the update-time text. The result ranges from 0 to 23 (for
     * example 21 at 9 pm), and the caller prints it without zero padding.
     */
    private int getHourOfDay(Context context) {
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(System.currentTimeMillis());        
    	int hour = 0;
    
        DateFormat.is24HourFormat(context);
        // the hour is always taken from the 24-hour clock, whatever the system setting
        boolean is24HourView = true;
    	if (is24HourView) {
    		hour = c.get(Calendar.HOUR_OF_DAY);
    	} else {
    		hour = c.get(Calendar.HOUR);
    		if (hour == 0) {
    			hour = 12;
    		}
    	}
    	return hour;
    }
   
    /**
     * Resolves a string resource through the widget's context, so the text follows the resources
     * of the current locale.
     */
    private String getStringById (int id) 
    {
        return this.getContext().getResources().getString(id);
    }
    /**
     * Formats an epoch-millisecond value as the short weekday name followed by month/day without
     * padding, e.g. Tue 3/4 for a Tuesday, March 4, in an English locale. A new formatter is built
     * on each call, so no formatter state is shared between calls.
     */
    private String formatMonthDay(long date)
    {
        SimpleDateFormat mSdf = new SimpleDateFormat("EE M/d");
        return mSdf.format(new Date(date));
    }

    /**
     * Passes the text through LocationUtil.translate only when local names are enabled; otherwise
     * it returns the text unchanged. Callers in this class also feed it weather condition strings,
     * not only place names.
     */
    private String localizeLocation(String name) {
    	if (LocationUtil.useLocalNames()) {
		    return LocationUtil.translate(name, this.getContext());
    	}
    	return name;
    }

    /**
     * Month/day without padding, e.g. 3/4 for March 4.
     */
    private String formatShortDate(long date)
    {
        SimpleDateFormat mSdf = new SimpleDateFormat("M/d");
        return mSdf.format(new Date(date));
    }

    /**
     * Returns true when the absolute gap between now and lastUpdate exceeds updateInterval, and
     * false for a null date. Because the gap is absolute, a clock moved back by more than six
     * hours also counts as outdated. Example: last update 08:00 and now 14:01 gives a gap of 6 h 1
     * min, so true; at exactly 14:00 the gap equals the interval and the result is false.
     */
    private boolean isOutdated(Date lastUpdate) {
        boolean result = false;
        if (lastUpdate != null) {
            Date currentTime = new Date();

            long diff = Math.abs(currentTime.getTime() - lastUpdate.getTime());
            result = diff > updateInterval;
        }
        return result;
    }

    /**
     * Blanks today's weather texts and icon after a location change, so the old city's data is not
     * shown under the new name. The forecast rows and the front background keep their previous
     * content.
     */
    private void resetWeatherViews() {
        weatherIconView.setBackgroundDrawable(null);
        conditionView.setText("");
        temperatureView.setText("");
        updateTimeView.setText("");
        pmValueView.setText("");
        pmIndexView.setText("");
        weatherShown = false;
    }
    /**
     * Set when weather has been drawn and cleared by resetWeatherViews.
     */
    boolean weatherShown;
    /**
     * Both onItemAttached and onItemLaunched call this. The first call while the count is 0
     * initializes LocationUtil and the two managers and starts the clock. Every call registers
     * this instance with both managers and raises the count, so a second call on the same instance
     * registers it again and counts it twice.
     */
    private void initWidget()
    {
        DebugLog.debug("WeatherWidget", "WeatherWidget:init,mWidgetNum=" + widgetCount);

        if (widgetCount == 0)
        {
            LocationUtil.init(getContext());
            WeatherManager.getInstance(this.getContext()).initialize();
            ClockManager.getInstance(this.getContext()).start();
        }

        WeatherManager.getInstance(getContext()).addListener((WeatherListener) this);
        ClockManager.getInstance(getContext()).addListener(this);
        widgetCount += 1;
    }

    @Override
    public void onDetach()
    {
        DebugLog.debug("WeatherWidget", "WeatherWidget:onDestory");
        // Lowers the shared counter and unregisters this instance from both managers before
        // stopping the particle motion.
        widgetCount -= 1;
        ClockManager.getInstance(getContext()).removeListener(this);
        WeatherManager.getInstance(getContext()).removeObserver((WeatherObserver) this);
        // brownianView is bound in onFinishInflate, which must have run before this call.
        this.brownianView.stopMotion();
    }

    /**
     * Called on each clock tick with an hour from 0 to 23 and a minute from 0 to 59. Each digit
     * picks an image from WeatherResources.digitDrawables by index, so the array needs at least
     * ten entries. Example: 14:37 gives hour tens 1, hour ones 4, minute tens 3 and minute ones 7;
     * 9:05 hides the first hour image and shows 9, 0 and 5. The tick also drives the six-hour
     * automatic refresh below.
     */
    @Override
    public void onTimeChanged(int hour24, int minute, String amPm)
    {
        int hourOnes = hour24 % 10;
        int minuteTens = minute / 10;
        int minuteOnes = minute % 10;
        if (hour24 < 10)
        {
            // A single-digit hour takes no space.
            this.hour1View.setVisibility(View.GONE);
        }
        else
        {
            this.hour1View.setVisibility(View.VISIBLE);
            int hourTens = hour24 / 10;
            this.hour1View.setBackgroundResource(WeatherResources.digitDrawables[hourTens]);
        }
        this.hour2View.setBackgroundResource(WeatherResources.digitDrawables[hourOnes]);
        this.minute1View.setBackgroundResource(WeatherResources.digitDrawables[minuteTens]);
        this.minute2View.setBackgroundResource(WeatherResources.digitDrawables[minuteOnes]);
        // When no marker is passed, the view is collapsed rather than blanked, so it takes no
        // space.
        if (amPm != null)
        {
            this.ampmView.setVisibility(View.VISIBLE);
            this.ampmView.setText(amPm);
        }
        else
        {
            this.ampmView.setVisibility(View.GONE);
        }
        // The first tick in the process starts the six-hour timer from now, so that tick never
        // triggers a refresh by itself.
        if (lastUpdateTime == null)
        {
            lastUpdateTime = new Date();
        }
        // Worked case: lastUpdateTime is 00:00 and a tick arrives at 06:01 with network. An update
        // is requested and lastUpdateTime moves to 01:00; the gap is then 5 h 1 min, so the next
        // request comes at 07:01 unless onWeatherChanged resets the time to now first. Offline,
        // lastUpdateTime stays as it is, so every later tick sets the pending flag again.
        if (this.isOutdated(lastUpdateTime))
        {
            DebugLog.verbose("WeatherWidget", ":needAutoUpdate ====>>");
            if (NetworkUtils.isNetworkAvailable(this.getContext()))
            {
                this.updateTimeView.setText(R.string.updating);
                update.startRotation();
                WeatherManager.getInstance(this.getContext()).requestUpdate();
                // move the last update time on by an hour so a failed update is retried later
                long updateTime;
                updateTime = lastUpdateTime.getTime();
                updateTime += 3600000L;
                lastUpdateTime = new Date(updateTime);
            }
            else
            {
                needUpdateOnNetwork = true;
            }
        }
    }
    
    @Override
    public void onIntentReceived(Intent sourceIntent)
    {}

    /**
     * Launcher attach path: registers with the managers, then starts a fetch. When the location is
     * not manual, the default location text and the failure text are shown first. With network,
     * the failure text is then replaced by the updating text and the icon starts spinning.
     * Offline, the fetch is deferred to onNetworkConnected through the shared flag.
     */
    @Override
    public void onItemAttached(LauncherItem launcherItem)
    {
        initWidget();
        DebugLog.verbose("WeatherWidget", "WeatherWidget:onWidgetBinded,mWidgetNum=" +
                widgetCount);

        WeatherManager manager = WeatherManager.getInstance(this.getContext());
        boolean isManual = manager.isManualLocation();
        if (!isManual) {
        	this.locationView.setText(R.string.locationdefault);
        	this.updateTimeView.setText(R.string.updatefail);
        }
        
        if (NetworkUtils.isNetworkAvailable(getContext()))
        {
            this.updateTimeView.setText(getStringById(R.string.updating));
            update.startRotation();
            manager.requestUpdate();
        }
        else
        {
             needUpdateOnNetwork = true;
        }
    }

    /**
     * Launcher add path. The updating text and the spin start first. Offline, they are replaced by
     * the failure text, and the location shows the current city's local or plain name from
     * WeatherManager. Online, a non-manual location shows the default text until the weather
     * callback fills in the city.
     */
    @Override
    public void onItemLaunched(LauncherItem launcherItem, Intent intent)
    {
        initWidget();
        DebugLog.debug("WeatherWidget", "WeatherWidget:onWidgetAdded,mWidgetNum=" +
                widgetCount);
        this.updateTimeView.setText(getStringById(R.string.updating));
        update.startRotation();
        
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
        	String locationName = null;
        	CityItem city = WeatherManager.getInstance(getContext()).getCurrentCity();
        	if (city != null) {
        		if (LocationUtil.useLocalNames()) {
                    locationName = city.localName;
        		} else {
        		    locationName = city.name;
        		}
        	}
        	DebugLog.debug("WeatherWidget", "WeatherWidget:onWidgetAdded,locationName=" + locationName);
        	// A null or empty name counts as missing, so the default text is shown instead of a
        	// blank location.
        	if (locationName != null && !locationName.equals("")) {
        		this.locationView.setText(locationName);
        	} else {
                this.locationView.setText(R.string.locationdefault);
        	}
        	update.stopRotation();
        	this.updateTimeView.setText(R.string.updatefail);
            needUpdateOnNetwork = true;
        } else {
            if (!WeatherManager.getInstance(getContext()).isManualLocation()) {
                this.locationView.setText(R.string.locationdefault);
            }
            WeatherManager.getInstance(getContext()).requestUpdate();
        }
    }

    @Override
    public void onItemRemoved(LauncherItem launcherItem, boolean rollback)
    {}

    @Override
    public void onPause()
    {}

    @Override
    public void onResume()
    {}

    /**
     * Fills every panel from a fresh forecast. result.days must hold at least four entries,
     * because index 0 is today and indexes 1 to 3 are the forecast rows; fewer entries throw
     * IndexOutOfBoundsException. city is read without a null check.
     */
    @Override
    public void onWeatherChanged(CityItem city, ForecastResult result)
    {
    	this.hasWeatherData = true;
        update.stopRotation();
        this.weatherShown = true;
        if (LocationUtil.useLocalNames()) {
        	this.locationView.setText(city.localName);
        } else {
            this.locationView.setText(city.name);
        }
        
    	String temperature;
        // Integer.MIN_VALUE marks a missing temperature. With high 25 and low
        // 18 the text is 25, the delimiter, 18, then the unit. If either value is missing, the
        // current temperature is shown instead.
        if (result.days.get(0).highTemp != Integer.MIN_VALUE
                && result.days.get(0).lowTemp != Integer.MIN_VALUE) {
            int highTemp = result.days.get(0).highTemp;
            String delimiter = getStringById(R.string.delimiter);
            int lowTemp = result.days.get(0).lowTemp;
            String temperaturemeasure = getStringById(R.string.temperaturemeasure);
            temperature = highTemp + delimiter + lowTemp + temperaturemeasure;
        } else {
            temperature = result.currentTemp + getStringById(R.string.temperaturemeasure);
        }
		this.temperatureView.setText(temperature);
        
        // The same condition string is the lookup key for the translated text, the background
        // drawable, the particle motion type and the icon.
        this.conditionView.setText(localizeLocation(result.days.get(0).condition));
        int drawable = WeatherResources.getBackground(result.days.get(0).condition,
                getContext());
        frontLayout.setBackgroundResource(drawable);
        int motionId = WeatherResources.getMotionType(result.days.get(0).condition,
                this.getContext());
        // The motion type is set before updateMotion is called, so the update uses the new
        // condition's type.
        this.brownianView.setMotionType(motionId);
        this.brownianView.updateMotion();
        int icon = WeatherResources.getIcon(result.days.get(0).condition,
                getContext());
        weatherIconView.setBackgroundResource(icon);

        // The text is the updatetime label, then the hour from getHourOfDay without padding, then
        // minutes and month/day, plus a trailing space. At 09:05 on March 14 it reads the label
        // followed by 9:05 3/14. lastUpdateTime is reset to now here, which restarts the six-hour
        // timer used by onTimeChanged.
        SimpleDateFormat simpleTimeFormat;
        simpleTimeFormat = new SimpleDateFormat(":mm M/d");
        lastUpdateTime = new Date();
        int hour = getHourOfDay(getContext());
        this.updateTimeView.setText(getStringById(R.string.updatetime) +
				String.valueOf(hour) +
				simpleTimeFormat.format(lastUpdateTime) + " ");
    
        // The forecast icons are looked up with false as the third argument and stored in the
        // static list. This method does not set them on the day icon views.
        dayIcons.clear();
        dayIcons.add(WeatherResources.getForecastIcon(result.days.get(1).condition,
                getContext(), false));
        dayIcons.add(WeatherResources.getForecastIcon(result.days.get(2).condition,
                getContext(), false));
        dayIcons.add(WeatherResources.getForecastIcon(result.days.get(3).condition,
                getContext(), false));
        this.dayOneCondition.setText(
                localizeLocation(result.days.get(1).condition));
        this.dayTwoCondition.setText(
                localizeLocation(result.days.get(2).condition));
        this.dayThreeCondition.setText(
                localizeLocation(result.days.get(3).condition));
        // Unlike today's row, there is no fallback to the current temperature: a missing high or
        // low shows N/A.
        if (result.days.get(1).highTemp != Integer.MIN_VALUE
                && result.days.get(1).lowTemp != Integer.MIN_VALUE) {
			this.dayOneTemp.setText((result.days.get(1).highTemp +
					getStringById(R.string.delimiter) +
					result.days.get(1).lowTemp + getStringById(R.string.temperaturemeasure)));
		} else {
			this.dayOneTemp.setText(("N/A"));
	    }
	
		if (result.days.get(2).highTemp != Integer.MIN_VALUE
				&& result.days.get(2).lowTemp != Integer.MIN_VALUE) {
			this.dayTwoTemp.setText((result.days.get(2).highTemp +
					getStringById(R.string.delimiter) +
					result.days.get(2).lowTemp + getStringById(R.string.temperaturemeasure)));
		} else {
			this.dayTwoTemp.setText(("N/A"));
		}
	
		if (result.days.get(3).highTemp != Integer.MIN_VALUE
				&& result.days.get(3).lowTemp != Integer.MIN_VALUE) {
			this.dayThreeTemp.setText((result.days.get(3).highTemp +
					getStringById(R.string.delimiter) +
					result.days.get(3).lowTemp + getStringById(R.string.temperaturemeasure)));
		} else {
			this.dayThreeTemp.setText(("N/A"));
		}
	
		// Day one always shows the tomorrow label with month/day. Day two shows weekday plus
		// month/day when local names are enabled, and otherwise the day-after-tomorrow label with
		// month/day. Day three always shows weekday plus month/day.
		this.dayOneDate.setText(getStringById(R.string.tomorrow) + " "
				+ formatShortDate(result.days.get(1).date));
		if (LocationUtil.useLocalNames()) {
			this.dayTwoDate
					.setText(formatMonthDay(result.days.get(2).date));
		} else {
			this.dayTwoDate.setText((getStringById(R.string.the_day_after_tomorrow)
					+ " " + formatShortDate(result.days.get(2).date)));
		}
		this.dayThreeDate.setText(formatMonthDay(result.days.get(3).date));
		
		// The back panel repeats the city name, using the same local-name choice as the location
		// text.
		if (LocationUtil.useLocalNames()) {
		    this.cityNameBackView.setText(city.localName);
		} else {
		    this.cityNameBackView.setText(city.name);
		}
    }

    /**
     * Maps the PM2.5 value to a quality label by inclusive bands: 0-50, 51-100, 101-150, 151-200
     * and 201-300. Any other value, including negatives and values above 300, gets the hazardous
     * label. For example, 75 gives the moderate label and 320 the hazardous one. result.quality is
     * only logged.
     */
    @Override
    public void onPMDataChanged(CityItem city, PmResult result)
    {
        DebugLog.info("WeatherWidget", "onPMDataChanged:quality=" + result.quality);
        String quality = "";
        int pm2_5Value = result.pm25;
        if (pm2_5Value >= 0 && pm2_5Value <= 50) {
            quality = getStringById(R.string.aqigood);
        } else if (pm2_5Value >= 51 && pm2_5Value <= 100) {
            quality = getStringById(R.string.aqimoderate);
        } else if (pm2_5Value >= 101 && pm2_5Value <= 150) {
            quality = getStringById(R.string.aqislightunhealthy);
        } else if (pm2_5Value >= 151 && pm2_5Value <= 200) {
            quality = getStringById(R.string.aqiunhealthy);
        } else if (pm2_5Value >= 201 && pm2_5Value <= 300) {
            quality = getStringById(R.string.aqiveryunhealthy);
        } else {
            quality = getStringById(R.string.aqihazardous);
        }

	    this.pmValueView.setText(quality);
	    this.pmIndexView.setText("PM2.5:  " + pm2_5Value);
    }

    /**
     * For every action except update_pm_end, the spinner stops and the failure text is shown; for
     * that action both are left as they are. action must be non-null, because equals is called on
     * it.
     */
    @Override
    public void onError(CityItem city, String action)
    {
        DebugLog.info("WeatherWidget", "WeatherWidget:onError,action=" + action);
        if (!action.equals("update_pm_end")) {
            this.update.stopRotation();
            this.updateTimeView.setText(R.string.updatefail);
        }
    }

    /**
     * Ignores the passed date and formats the current time with the localized dateformat resource.
     * The result is split on dashes and must give at least three parts, or
     * ArrayIndexOutOfBoundsException is thrown. The first two parts are joined without a separator
     * for the date text, and the third goes to the week text.
     */
    @Override
    public void onDateChanged(Date today)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        String dateFormat = getStringById(R.string.dateformat);
        CharSequence date = DateFormat.format(dateFormat, c);
	   
        String strDate = date.toString();
		String[] byDash = strDate.split("-");
        String justDate = byDash[0];
        String justMonth = byDash[1];
        this.dateView.setText(justDate + justMonth);
        String justWeek = byDash[2];
        this.weekView.setText(justWeek);
    }

    @Override
    public void onAutoLocationStart()
    {}

    /**
     * Draws the same panels as onWeatherChanged, with three differences. The update-time text
     * shows result.updateTime in the user's 12- or 24-hour setting. lastUpdateTime is not touched,
     * so the six-hour timer keeps counting from its earlier value. A forecast row with a missing
     * temperature keeps its previous text instead of showing N/A.
     */
    @Override
    public void onWeatherRestored(CityItem city, ForecastResult result)
    {
        DebugLog.debug("WeatherWidget", "WeatherWidget:onWeatherRestored");
        this.hasWeatherData = true;
        update.stopRotation();
        this.weatherShown = true;
        if (LocationUtil.useLocalNames()) {
        	this.locationView.setText(city.localName);
        } else {
            this.locationView.setText(city.name);
        }
        
    	String temperature;
        if (result.days.get(0).highTemp != Integer.MIN_VALUE
                && result.days.get(0).lowTemp != Integer.MIN_VALUE) {
            int highTemp = result.days.get(0).highTemp;
            String delimiter = getStringById(R.string.delimiter);
            int lowTemp = result.days.get(0).lowTemp;
            String temperaturemeasure = getStringById(R.string.temperaturemeasure);
            temperature = highTemp + delimiter + lowTemp + temperaturemeasure;
        } else {
            temperature = result.currentTemp + getStringById(R.string.temperaturemeasure);
        }
		this.temperatureView.setText(temperature);
        
        this.conditionView.setText(localizeLocation(result.days.get(0).condition));
        int drawable = WeatherResources.getBackground(result.days.get(0).condition,
                getContext());
        frontLayout.setBackgroundResource(drawable);
        int motionId = WeatherResources.getMotionType(result.days.get(0).condition,
                this.getContext());
        this.brownianView.setMotionType(motionId);
        this.brownianView.updateMotion();
        int icon = WeatherResources.getIcon(result.days.get(0).condition,
                getContext());
        weatherIconView.setBackgroundResource(icon);

        SimpleDateFormat simpleTimeFormat;
        // HH gives 00-23 and hh gives 01-12, so 21:05 prints as 21:05 or 09:05. Both pad to two
        // digits, unlike the hour in onWeatherChanged.
        if (DateFormat.is24HourFormat(getContext()))
        {
            simpleTimeFormat = new SimpleDateFormat("HH:mm M/d");
        }
        else
        {
            simpleTimeFormat = new SimpleDateFormat("hh:mm M/d");
        }

        this.updateTimeView.setText(getStringById(R.string.updatetime) + simpleTimeFormat.format(result.updateTime));
    
        dayIcons.clear();
        dayIcons.add(WeatherResources.getForecastIcon(result.days.get(1).condition,
                getContext(), false));
        dayIcons.add(WeatherResources.getForecastIcon(result.days.get(2).condition,
                getContext(), false));
        dayIcons.add(WeatherResources.getForecastIcon(result.days.get(3).condition,
                getContext(), false));
        this.dayOneCondition.setText(
                localizeLocation(result.days.get(1).condition));
        this.dayTwoCondition.setText(
                localizeLocation(result.days.get(2).condition));
        this.dayThreeCondition.setText(
                localizeLocation(result.days.get(3).condition));
        if (result.days.get(1).highTemp != Integer.MIN_VALUE
                && result.days.get(1).lowTemp != Integer.MIN_VALUE) {
    			this.dayOneTemp.setText((result.days.get(1).highTemp +
    					getStringById(R.string.delimiter) +
    					result.days.get(1).lowTemp + getStringById(R.string.temperaturemeasure)));
        }
    	
        if (result.days.get(2).highTemp != Integer.MIN_VALUE
                && result.days.get(2).lowTemp != Integer.MIN_VALUE) {
    			this.dayTwoTemp.setText((result.days.get(2).highTemp +
    					getStringById(R.string.delimiter) +
    					result.days.get(2).lowTemp + getStringById(R.string.temperaturemeasure)));
        }
    	
        if (result.days.get(3).highTemp != Integer.MIN_VALUE
                && result.days.get(3).lowTemp != Integer.MIN_VALUE) {
    			this.dayThreeTemp.setText((result.days.get(3).highTemp +
    					getStringById(R.string.delimiter) +
    					result.days.get(3).lowTemp + getStringById(R.string.temperaturemeasure)));
        }
    	
    	this.dayOneDate.setText(getStringById(R.string.tomorrow) + " "
    			+ formatShortDate(result.days.get(1).date));
    	if (LocationUtil.useLocalNames()) {
    		this.dayTwoDate
    				.setText(formatMonthDay(result.days.get(2).date));
    	} else {
    		this.dayTwoDate.setText((getStringById(R.string.the_day_after_tomorrow)
    				+ " " + formatShortDate(result.days.get(2).date)));
    	}
    	this.dayThreeDate.setText(formatMonthDay(result.days.get(3).date));
    	
    	if (LocationUtil.useLocalNames()) {
    	    this.cityNameBackView.setText(city.localName);
    	} else {
    	    this.cityNameBackView.setText(city.name);
    	}
    }

    /**
     * Clears hasWeatherData so that window focus no longer restarts the motion. Shows the new
     * city's name, or the default text when city is null, blanks today's weather, then fetches for
     * the new city. Offline, it shows failure at once and, unlike the attach paths, does not set
     * the pending-network flag.
     */
    @Override
    public void onLocationChanged(CityItem city, String locationCode)
    {
        this.hasWeatherData = false;
        if (city == null) {
            this.locationView.setText(R.string.locationdefault);
        } else if (LocationUtil.useLocalNames()) {
        	this.locationView.setText(city.localName);
    	} else {
            this.locationView.setText(city.name);
    	}
        resetWeatherViews();
        DebugLog.info("WeatherWidget", "WeatherWidget:onLocationChanged,locationCode=" +
                locationCode +
                ",city=" +
                city);
        this.updateTimeView.setText(R.string.updating);
        update.startRotation();
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            update.stopRotation();
            this.updateTimeView.setText(R.string.updatefail);
        } else {
            WeatherManager.getInstance(getContext()).requestUpdate();
        }
    }

    @Override
    public void onAutoLocationSuccess()
    {
    }

    /**
     * Stops the spinner and shows failure; the location text keeps its current value.
     */
    @Override
    public void onAutoLocationFail()
    {
        DebugLog.info("WeatherWidget", "WeatherWidget:onAutoLocationFail");
        update.stopRotation();
        this.updateTimeView.setText(R.string.updatefail);
    }

    /**
     * Acts only when an earlier offline path set the shared flag. The flag is cleared after the
     * request, so later reconnects do not fetch again until another offline attempt sets it.
     */
    @Override
    public void onNetworkConnected()
    {
        DebugLog.debug("WeatherWidget", "WeatherWidget:onNetworkConnected,needUpdate=" +
                needUpdateOnNetwork);
        if (needUpdateOnNetwork)
        {
            this.updateTimeView.setText(R.string.updating);
            update.startRotation();
            WeatherManager.getInstance(getContext()).requestUpdate();
            needUpdateOnNetwork = false;
        }
    }

    /**
     * Called by the update icon, which got this widget as its listener in onFinishInflate. The end
     * of its rotation is shown as a failed update.
     */
    @Override
    public void onAnimationEnd()
    {
    	DebugLog.debug("WeatherWidget", "WeatherWidget:AnimationEnd,set updatefail!");
        update.stopRotation();
    	this.updateTimeView.setText(R.string.updatefail);
    }

    @Override
    public void onAttachedToWindow()
    {
    }

    @Override
    public void onDetachedFromWindow()
    {
    }

    /**
     * Binds every child view and attaches the click listeners. The callbacks above use these
     * fields without null checks, so they must not run before inflation finishes. The front panel
     * starts with the sun background until onWeatherChanged or onWeatherRestored replaces it.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        clockLayout = (LinearLayout) findViewById(R.id.clock);

        clockLayout.setOnClickListener(new ClockClickListener(this));

        hour1View = (ImageView) findViewById(R.id.hour1);

        hour2View = (ImageView) findViewById(R.id.hour2);

        minute1View = (ImageView) findViewById(R.id.minute1);

        minute2View = (ImageView) findViewById(R.id.minute2);

        ampmView = (TextView) findViewById(R.id.ampm);

        dateView = (TextView) findViewById(R.id.date);

        weekView = (TextView) findViewById(R.id.week);

        locationView = (TextView) findViewById(R.id.location);

        temperatureView = (TextView) findViewById(R.id.temperature);

        conditionView = (TextView) findViewById(R.id.condition);

        pmValueView = (TextView) findViewById(R.id.pmvalue);

        rotateBoard = (RotateFrameLayout) findViewById(R.id.rotateboard);

        leftTopLayout = (LinearLayout) findViewById(R.id.lefttop);
        leftTopLayout.setOnClickListener(new LeftTopClickListener(this));

        topRightLayout = (LinearLayout) findViewById(R.id.topright);
        topRightLayout.setOnClickListener(new TopRightClickListener(this));

        update = (RotationImageView) findViewById(R.id.update);

        update.setListener(this);

        updateTimeView = (TextView) findViewById(R.id.updatetime);

        frontLayout = (FrameLayout)findViewById(R.id.front);
        frontLayout.setBackgroundResource(R.drawable.widget_weather_sun_background);

        weatherIconView = (ImageView) findViewById(R.id.weathericon);
        weatherIconView.setClickable(false);

        dayOneDate = (TextView) findViewById(R.id.dayonedate);

        dayTwoDate = (TextView) findViewById(R.id.daytwodate);

        dayThreeDate = (TextView) findViewById(R.id.daythreedate);

        dayOneCondition = (TextView) findViewById(R.id.dayonecondition);

        dayTwoCondition = (TextView) findViewById(R.id.daytwocondition);

        dayThreeCondition = (TextView) findViewById(R.id.daythreecondition);

        dayOneTemp = (TextView) findViewById(R.id.dayonetemp);

        dayTwoTemp = (TextView) findViewById(R.id.daytwotemp);

        dayThreeTemp = (TextView) findViewById(R.id.daythreetemp);

        dayOneIcon = (ImageView) findViewById(R.id.dayoneicon);

        dayTwoIcon = (ImageView) findViewById(R.id.daytwoicon);

        dayThreeIcon = (ImageView) findViewById(R.id.daythreeicon);

        backLayout = (LinearLayout)findViewById(R.id.back);
        backLayout.setOnClickListener(new BackClickListener(this));

        pmIndexView = (TextView) findViewById(R.id.pmindex);

        locationArea = (LinearLayout)findViewById(R.id.location_area);

        updateZone = (LinearLayout)findViewById(R.id.updatezone);
        updateZone.setOnClickListener(new UpdateZoneClickListener(this));

        weatherGrid = (LinearLayout)findViewById(R.id.weather_grid);
        cityNameBackView = (TextView)findViewById(R.id.cityname_back);

        brownianView = (BrownianMotionView)findViewById(R.id.brownian);
    }

    /**
     * When the window regains focus, restarts the particle motion, but only after weather has been
     * drawn and the view has been bound.
     */
    @Override
       public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus && this.brownianView != null && this.hasWeatherData) {
            this.brownianView.updateMotion();
        }
   }

}
