/*
 * Shows a one-off tip as a status notification followed by a popup bubble. showNotify is the only
 * entry point: it creates the notification manager and the handler, then queues
 * MESSAGE_CREATE_NOTIF. The handler posts the notification and queues MESSAGE_CREATE_WIDGET, which
 * inflates the widget_tip layout into a popup.
 */
package com.baidu.launcher2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.launcher.R;

/**
 * Plain helper, not an Android Service. It posts a notification, then a popup 100 ms later,
 * chained through the handler. The popup shows over the window of the context, an activity.
 */
public class LauncherWidgetService {
	private final static String TAG = "LauncherWidgetService";

	/**
	 * Message codes for the two handler steps, run in this order.
	 */
	private final static int MESSAGE_CREATE_NOTIF = 1;
	private final static int MESSAGE_CREATE_WIDGET = 2;

	private Context mContext = null;
	private MyHandler mHandler;
	private NotificationManager nm;
	private Notification notification;

	public LauncherWidgetService(Context context) {
		mContext = context;
	}

	void showNotify() {
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A Handler built without a Looper binds to the calling thread's looper, so showNotify
		// must be called on a thread that has one.
		mHandler = new MyHandler();
		Message messageMain = new Message();
		messageMain.what = MESSAGE_CREATE_NOTIF;
		mHandler.sendMessageDelayed(messageMain, 100);
	}

	private void sendNotification() {
		notification = new Notification();
		notification.when = System.currentTimeMillis();// 设置tattle生成的时间
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = mContext.getResources().getString(
				R.string.Ticket_Text);
		notification.icon = R.drawable.stat_tip;

		CharSequence label = mContext.getResources().getString(
				R.string.Ticket_Text_Lable);

		// A home intent limited to this package, so tapping the notification opens this launcher's
		// home activity.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setPackage(mContext.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);

		notification.setLatestEventInfo(mContext, label,
				notification.tickerText, pi);
		// Id 1 is fixed, so a repeated call replaces the earlier notification instead of adding
		// another.
		nm.notify(1, notification);

	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CREATE_NOTIF:
				sendNotification();
				Message message = new Message();
				message.what = MESSAGE_CREATE_WIDGET;
				mHandler.sendMessageDelayed(message, 100);
				break;
			case MESSAGE_CREATE_WIDGET:
                try {
                    // Any failure here, such as a context that is not an Activity, is only logged
                    // at verbose level.
                    showPopuptWindow();
                } catch (Exception e) {
                    Log.v(TAG, "popupWindow can't be show");
                }
				break;
			default:
				break;
			}
		}
	}

	protected void showPopuptWindow() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.widget_tip, null);
		TextView tv = (TextView) v
				.findViewById(android.R.id.message);
		tv.setText(mContext.getResources().getString(
				R.string.widget_text));

		PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);

		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// PopupWindow needs a background for outside touches to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		// The platform widget corner-radius dimension is used as the popup's upward offset from
		// the bottom edge.
		int offset = mContext.getResources().
		    getDimensionPixelSize(android.R.dimen.system_app_widget_inner_radius);

		popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);


	}
}
