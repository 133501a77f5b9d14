/*
 * Runs weather and PM2.5 refreshes in the background. onStartCommand turns each intent action into
 * an UpdateRequest on a static queue guarded by LOCK, then posts message 1 to its handler.
 * processQueue drains the queue, and dispatch hands each request to a task on a cached thread
 * pool. The package-visible methods updateCurrentForecast, updateForecast and updatePm fetch from
 * the ForecastSource, store successful results through ForecastCacheHelper, and announce outcomes
 * with broadcasts restricted to the com.baidu.launcher package. The executor exists only between
 * onCreate and onDestroy.
 */
package com.baidu.launcher.ui.widget.baidu.weather.service.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.launcher.config.DebugLog;
import com.baidu.launcher.ui.widget.baidu.weather.db.ForecastCacheHelper;
import com.baidu.launcher.ui.widget.baidu.weather.model.ForecastResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.PmResult;
import com.baidu.launcher.ui.widget.baidu.weather.model.RequestType;
import com.baidu.launcher.ui.widget.baidu.weather.model.UpdateRequest;
import com.baidu.launcher.ui.widget.baidu.weather.service.ForecastSource;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UpdateService extends Service {
    /**
     * Built during construction with this service, so it exists for the whole life of the
     * instance.
     */
    private final ForecastSource forecastSource = new ForecastSourceImpl(this);
    /**
     * Created in onCreate and shut down in onDestroy; dispatch relies on it being non-null.
     */
    private ExecutorService executor = null;

    private Handler handler = new UpdateHandler(this);

    /**
     * LOCK and requestQueue are static, so queued requests belong to the process rather than to
     * one service instance. Every queue access synchronizes on LOCK so that additions and removals
     * never interleave.
     */
    private static Object LOCK = new Object();
    private static Queue requestQueue = new LinkedList();

    /**
     * Each enqueue method only appends to the queue; nothing runs until processQueue drains it.
     */
    private static void enqueueCurrentRequest(double lng, double lat) {
        synchronized (LOCK) {
            UpdateRequest request = new UpdateRequest(lng, lat, true);
            requestQueue.add(request);
        }
    }

    private static void enqueueLocationCode(String locationCode,
            boolean forceUpdate) {
        synchronized (LOCK) {
            UpdateRequest request = new UpdateRequest(locationCode, forceUpdate,
                    RequestType.TYPE_LOCATION_CODE);
            requestQueue.add(request);
        }
    }

    private static void enqueuePm(String locationCode) {
        synchronized (LOCK) {
            UpdateRequest request = new UpdateRequest(locationCode,
                    RequestType.TYPE_UPDATE_PM);
            requestQueue.add(request);
        }

    }

    /**
     * Drains the queue in FIFO order and forwards only the three known request types to dispatch;
     * any other type is dropped. Tasks run asynchronously, so this returns as soon as every
     * request has been submitted.
     */
    public void processQueue() {
        while (hasPendingRequests()) {
			UpdateRequest task = pollRequest();
			switch (task.getType()) {
			case TYPE_CURRENT:
			case TYPE_UPDATE_PM:
			case TYPE_LOCATION_CODE:
				dispatch(task);
				break;

			default:
				break;
			}
            
        }
    }

    /**
     * Each request type maps to one Runnable built with this service and the request's data. A
     * cached pool may run several of these at once, so two updates for the same city can overlap.
     */
    private void dispatch(UpdateRequest updateRequest) {
        RequestType type = updateRequest.getType();

        if (type == RequestType.TYPE_LOCATION_CODE) {
            String locationCode = updateRequest.getLocationCode();
            LocationCodeTask locationCodeTask = new LocationCodeTask(this,
                    locationCode, updateRequest.getForceUpdate());
			executor.execute(locationCodeTask);
        } else if (type == RequestType.TYPE_CURRENT) {
            double longitude = updateRequest.getLongitude();
            double latitude = updateRequest.getLatitude();
            // The task constructor takes latitude before longitude, the reverse of the request
            // getters and of updateCurrentForecast.
            CurrentLocationTask currentTask = new CurrentLocationTask(this,
                    latitude, longitude);
			executor.execute(currentTask);
        }else if(type == RequestType.TYPE_UPDATE_PM){
        	String pmLocationCode = updateRequest.getLocationCode();
        	PmUpdateTask pmUpdateTask = new PmUpdateTask(this, pmLocationCode);
			executor.execute(pmUpdateTask);
        }
    }

    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so submitted tasks
     * never wait in a queue.
     */
    @Override
    public void onCreate() {
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        try {
            if (executor != null) {
                // shutdown refuses new submissions, and awaitTermination then gives running tasks
                // up to 3 seconds to finish. An interrupt only ends that wait early.
                executor.shutdown();
				executor.awaitTermination(3000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Intents that are null or have no action enqueue nothing. Each known action reads its Bundle
     * extra and enqueues one request, and any non-null action, known or not, then posts message 1
     * to the handler.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (intent.getAction() != null)) {
            String action = intent.getAction();
			if ("update_current".equals(action)) {
                Bundle currentCityBundle = intent
                        .getBundleExtra("currentCity");
                double lng = currentCityBundle
                        .getDouble("longitude");
                double lat = currentCityBundle
                        .getDouble("latitude");
                enqueueCurrentRequest(lng, lat);
                DebugLog.debug("UpdateService",
                        ":Start service to update weather by lng&lat ===>");
			} else if ("update_city".equals(action)) {
                Bundle bundle = intent
                        .getBundleExtra("cityCode");
                String locationCode = bundle
                        .getString("locationCode");
                boolean forceUpdate = bundle
                        .getBoolean("forceUpdate");
                enqueueLocationCode(locationCode, forceUpdate);
                DebugLog.debug("UpdateService",
                        ":Start service to update weather by City ==>"
                                + ",locationCode=" + locationCode);
			} else if ("update_pm".equals(action)) {
            	Bundle bundle = intent
                        .getBundleExtra("cityCode");
                String locationCode = bundle.getString("locationCode");
				enqueuePm(locationCode);
            	DebugLog.debug("UpdateService", ":Start service to update pm2.5 ==>");
            }
            handler.sendMessage(handler.obtainMessage(1));
        }
        // START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
        // intent if the process is killed while the service is started.
        return START_REDELIVER_INTENT;
    }

    private static boolean hasPendingRequests() {
        synchronized (LOCK) {
            return !requestQueue.isEmpty();
        }
    }

    /**
     * Peeking first under the same lock makes an empty queue return null instead of throwing.
     */
    private static UpdateRequest pollRequest() {
        synchronized (LOCK) {

            if (requestQueue.peek() == null) {
                return null;
            }

            return (UpdateRequest) requestQueue.poll();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Treats a zero longitude or latitude as no position and returns false without fetching or
     * broadcasting. new BigDecimal(0.0) has scale 0 and so equals BigDecimal.ZERO, while a value
     * such as 0.5 never does. Otherwise it fetches by coordinates, caches the result through
     * updateForecastResult, and broadcasts update_current_end with the resolved code and name on
     * success, or with nulls on failure.
     */
    boolean updateCurrentForecast(double longitude, double latitude) {
        boolean res = true;
        DebugLog.debug("UpdateService", ":updateCurrentForecast: longitude = "
                + longitude + ", latitude = " + latitude);
        BigDecimal lng = new BigDecimal(longitude);
        BigDecimal lat = new BigDecimal(latitude);
        if (lng.equals(BigDecimal.ZERO) || lat.equals(BigDecimal.ZERO)) {
            res = false;
        } else {
            ForecastResult forecastResult = forecastSource.getCurrent(
                    longitude, latitude);
            res = updateForecastResult(forecastResult);
            DebugLog.debug("UpdateService",":updateCurrentForecast=>checkForecastError(),res= "+res);
            if (res) {
				sendForecastBroadcast(forecastResult.locationCode,
                        forecastResult.locationName, res);
            }else{
            	sendForecastBroadcast(null, null, res);
            }
        }
        return res;
    }

    /**
     * Returns true straight from the cache when a cached row exists and forceUpdate is false, or
     * when a row exists whose validStart is within 10 seconds of now. In every other case,
     * including no cached row or a null locationCode, it fetches from the source and returns
     * whether the result was cached. Unlike the other two entry points, it sends no broadcast.
     */
    boolean updateForecast(String locationCode, boolean forceUpdate) {
        DebugLog.debug("UpdateService", ":updateForecast: locationCode = "
                + locationCode);

        if (locationCode != null) {
            ContentValues values = ForecastCacheHelper.forecastCache(
                    getApplicationContext()).query(locationCode);

            if (values != null) {
                long now = System.currentTimeMillis();
                long validStart = values.getAsLong("validStart");
                // Minutes since validStart, used only for logging; for example 150000 ms gives 2
                // after integer division.
                long delta = (now - validStart) / (60 * 1000);
				Date lastTime = new Date(validStart);
                Date nowTime = new Date(now);
                DebugLog.info("UpdateService",
                        ",Cache found: delta since last forecast update is "
                                + delta + " min, last: "
                                + formatDate(this, lastTime) + " now: "
                                + formatDate(this, nowTime));

                if (!forceUpdate) {
                    DebugLog.debug("UpdateService", ":not request force update, use cache");
                    return true;
                }

				// The absolute value also skips rows whose validStart lies up to 10 seconds in the
				// future.
				if (Math.abs(now - validStart) < 10000L) {
                    DebugLog.debug("UpdateService", ":update too soon, skip update request");
                    return true;
                }
                DebugLog.debug("UpdateService", ":Cache not found!");
            } else {
                DebugLog.info("UpdateService", ":Cache not found!");
            }
        }
        // fetch a fresh forecast from the data source
        ForecastResult forecastResult = forecastSource
                .getByLocationCode(locationCode);
        boolean res = updateForecastResult(forecastResult);
        DebugLog.info("UpdateService",
                ("updateForecast=>checkForecastError(),res= " + res));
        return res;
    }
    
	/**
	 * Fetches PM2.5 data, caches it through updatePmResult, and always broadcasts update_pm_end.
	 * When the source returns null, the fixed code 1116 is sent because there is no errorNo to
	 * forward.
	 */
	boolean updatePm(String locationCode){
    	PmResult pmResult = forecastSource.getPm(locationCode);
    	boolean check = updatePmResult(pmResult);
		DebugLog.debug("UpdateService", ":updatePM: locationCode = " + locationCode + ",res=" + check);
    	
		if (pmResult != null) {
    		sendPmBroadcast(locationCode, check, pmResult.errorNo);
    	}else{
    		sendPmBroadcast(locationCode, check, 1116);
    	}
    	return check;
    }

    /**
     * Returns true only when the result is non-null, errorNo is 1000, and both locationCode and
     * locationName are non-empty; only then is the result written to the cache. Any other errorNo
     * or an empty field only logs and returns false.
     */
    private boolean updateForecastResult(ForecastResult forecastResult) {
        boolean res = false;
        Date beginDate = new Date(System.currentTimeMillis());
        Date endDate = new Date(System.currentTimeMillis());
		if (forecastResult == null) {
            DebugLog.info("UpdateService",
                    ("query data source failed: "
                            + " begin = " + formatDate(this, beginDate)
                            + ", end = " + formatDate(this, endDate)));
        } else {
            res = false;
            DebugLog.info("UpdateService",
                    ("updateForecast: query data source success: begin = "
                            + formatDate(this, beginDate) + ", end = " + formatDate(
                            this, endDate)));
            DebugLog.debug("UpdateService",
                    (":checkForecastError errorNo: " + forecastResult.errorNo));
			switch (forecastResult.errorNo) {
            case 1000:
                if (forecastResult.locationCode == null
                        || forecastResult.locationCode.equals("")) {
                    DebugLog.info(
                            "UpdateService",
                            "failed to get valid location code from response");
                } else if (forecastResult.locationName == null
                        || "".equals(forecastResult.locationName)) {
                    DebugLog.info(
                            "UpdateService",
                            "failed to get valid location name from response");
                } else {
                    cacheForecast(forecastResult, forecastResult.locationCode);
                    res = true;
                }
				break;
            default:
                break;
            }
        }
        return res;
    }

	/**
	 * Announces the end of a city update with the update_city_end action; setPackage limits
	 * delivery to receivers in the com.baidu.launcher package.
	 */
	final void sendCityBroadcast(String locationCode, boolean updateResult) {
        Intent intent = new Intent("update_city_end");
        intent.setPackage("com.baidu.launcher");

        Bundle bundle = new Bundle();
        bundle.putString("location_code", locationCode);
        bundle.putBoolean("update_result", updateResult);
        intent.putExtra("update_return", bundle);

        DebugLog.info(
                "UpdateService",
                ("send update view broadcast : " + intent + ", location_code = "
                        + locationCode + ", updateResult = " + updateResult));
        sendBroadcast(intent);

    }
	/**
	 * Broadcasts the result of a PM2.5 update.
	 */
	private void sendPmBroadcast(String locationCode, boolean updateResult, int error) {
        Intent intent = new Intent("update_pm_end");
        intent.setPackage("com.baidu.launcher");

        Bundle bundle = new Bundle();
        bundle.putString("location_code", locationCode);
        bundle.putBoolean("update_result", updateResult);
		bundle.putInt("error", error);
        intent.putExtra("update_return", bundle);
        sendBroadcast(intent);
    }
    
    /**
     * city_name is added only when a name exists, so on failure receivers see update_result false,
     * a null location_code and no city_name.
     */
    private void sendForecastBroadcast(String locationCode, String locationName, boolean updateResult) {
        Intent intent = new Intent("update_current_end");
        intent.setPackage("com.baidu.launcher");

        Bundle bundle = new Bundle();
        if (locationName != null) {
            bundle.putString("city_name", locationName);
        }
        bundle.putString("location_code", locationCode);
        bundle.putBoolean("update_result", updateResult);
        intent.putExtra("update_return", bundle);
        sendBroadcast(intent);
    }

    /**
     * Updates the existing cache row for the code, or inserts a new row if none exists. The only
     * caller passes res.locationCode as cityCode, so the lookup and the update use the same key.
     */
    private void cacheForecast(ForecastResult res, String cityCode) {
        Context context = getApplicationContext();
		ContentValues cv = ForecastCacheHelper.forecastCache(context).query(
                res.locationCode);

		if (cv != null) {
			if (ForecastCacheHelper.forecastCache(context).update(
                    res.toContentValues(), cityCode)) {
                DebugLog.info("UpdateService",
                        (("update exist forcast cache OK: LOCATION_CODE = " + cityCode)));
            }
        } else {
			if (ForecastCacheHelper.forecastCache(context).insert(
                    res.toContentValues())) {
                DebugLog.info(
                        "UpdateService",
                        ("insert new forcast cache: LOCATION_CODE = " + res.locationCode));
            }
        }
    }
    
    /**
     * Makes the same update-or-insert choice as cacheForecast, but in the PM cache and keyed by
     * the PM result's locationCode.
     */
    private void cachePm(PmResult pmResult){
    	Context context = getApplicationContext();
    	//先查询一下
    	ContentValues cv = ForecastCacheHelper.pmCache(context).query(pmResult.locationCode);
		if (cv != null) {
			if (ForecastCacheHelper.pmCache(context).update(pmResult.toContentValues(), pmResult.locationCode)) {
				DebugLog.info("UpdateService", "update exist forcast cache OK: LOCATION_CODE = " + pmResult.locationCode);
			}
		} else {
			if (ForecastCacheHelper.pmCache(context).insert(pmResult.toContentValues())) {
				DebugLog.info("UpdateService", ("insert new forcast cache: LOCATION_CODE = " + pmResult.locationCode));
			}
		}
    }
    
    /**
     * Unlike updateForecastResult, only a non-empty locationCode is required alongside errorNo
     * 1000 before the result is cached and true is returned.
     */
    private boolean updatePmResult(PmResult pmResult) {
    	boolean returnCode = false;
        Date beginDate = new Date(System.currentTimeMillis());
        Date endDate = new Date(System.currentTimeMillis());
		if (pmResult == null) {
            DebugLog.info("UpdateService",
                    ("query data source failed: " + " begin = "
                            + formatDate(this, beginDate) + ", end = "
                            + formatDate(this, endDate)));
        } else {
            DebugLog.info("UpdateService",
                    ("updateForecast: query data source success: begin = "
                            + formatDate(this, beginDate) + ", end = "
                            + formatDate(this, endDate)));
            DebugLog.info("UpdateService",
                    ("checkForecastPMError forecase error : " + pmResult.errorNo));
			switch (pmResult.errorNo) {
            case 1000:
				if (pmResult.locationCode == null || pmResult.locationCode.equals("")) {
                    DebugLog.info("UpdateService",
                            "failed to get valid location code from response");
				} else {
                    cachePm(pmResult);
                    returnCode = true;
                }
				break;
            default:
                break;
            }
        }
        
    	return returnCode;
    }
    
	/**
	 * The context argument is not used. Dates are formatted with a fixed pattern: date, 24-hour
	 * time, then the numeric time-zone offset.
	 */
	private static String formatDate(Context context, Date d) {
		return formatDate(d, "yyyy-MM-dd HH:mm:ss Z");
    }

    /**
     * A new SimpleDateFormat is built per call rather than shared across executor threads, because
     * the class keeps mutable state while formatting.
     */
    private static String formatDate(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

}
