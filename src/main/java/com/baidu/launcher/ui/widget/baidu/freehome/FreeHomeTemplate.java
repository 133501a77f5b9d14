/*
 * A Parcelable description of a free-home template: its kind, name, title, background key and
 * thumbnail. loadBackground and isBackgroundAvailable resolve the background key in the same two
 * steps. The key is tried first as a drawable resource in the app package, and otherwise as a PNG
 * file built by getBackgroundFile in the templates_bg folder under the app's files directory.
 */
package com.baidu.launcher.ui.widget.baidu.freehome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.launcher.config.DebugLog;

import java.io.File;

public class FreeHomeTemplate implements Parcelable {

	public int kind;
	public String name;
	public String title;
	public String background;
	public String thumbnail;

	public FreeHomeTemplate() {}

	/**
	 * writeToParcel writes kind and then the four strings, so the creator must read them back in
	 * that same order.
	 */
	public static final Parcelable.Creator CREATOR = new FreeHomeTemplateCreator();

	public static Drawable loadBackground(Context context, String background) {

		Drawable result = null;

		if (background != null) {
			// firstly, try to get inner resource
			int resId = context.getResources().getIdentifier(background, "drawable", context.getPackageName());
			// getIdentifier returns 0 when no resource has that name, so resId > 0 means a
			// packaged drawable exists. Any exception or OutOfMemoryError is caught and leaves the
			// result null.
			try {
				if (resId > 0) {
					result = context.getResources().getDrawable(resId);

				} else { 
					// otherwise, try to get downloaded resource

					File bgFile = getBackgroundFile(context, background);
					if (bgFile != null && bgFile.exists() && bgFile.isFile()) {
						result = Drawable.createFromPath(bgFile.getPath());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				DebugLog.exception("FreeHomeTemplate", "OutOfMemoryError happens in getBgRes:", e);
			} 
		}

		return result;
	}

	public static File getBackgroundFile(Context context, String background) {

		File result = null;
		if (background != null) {

			StringBuilder buffer = new StringBuilder();
			buffer.append(context.getFilesDir().getPath());
			buffer.append(File.separator);
			buffer.append("templates_bg");
			buffer.append(File.separator);
			// For example, a background key of sky maps to templates_bg/sky.png inside the files
			// directory.
			buffer.append(background);
			buffer.append(".png");

			result = new File(buffer.toString());
		}

		return result;
	}

	/**
	 * Uses the same lookup as loadBackground but does not decode anything, so a file that exists
	 * but cannot be decoded still counts as available.
	 */
	public boolean isBackgroundAvailable(Context context) {
		boolean result = false;
		if (background != null) {
			// firstly, try to get inner resource
			int resId = context.getResources().getIdentifier(background, "drawable", context.getPackageName());
			if (resId > 0) {
				result = true;

			} else { 
				// otherwise, try to get downloaded resource

				File file = getBackgroundFile(context, background);
				if (file != null && file.exists() && file.isFile()) {
					result = true;
				}
			}
		}

		Log.d("FreeHomeTemplate", "isBgResAvailable:background =" + background + " ret=" + result);

		return result;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(kind);
		out.writeString(name);
		out.writeString(title);
		out.writeString(background);
		out.writeString(thumbnail);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
