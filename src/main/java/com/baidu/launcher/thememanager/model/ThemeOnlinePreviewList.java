/*
 * Parses a theme's preview description from JSON and carries it as a Parcelable. fromJson adds a
 * leading slash to the url key, keeps each non-empty entry of the pics array as a title and
 * appends it to that base as a preview URL, and copies every contents entry without filtering.
 * writeToParcel writes the url, then the title count followed by each title, then the preview URL
 * list and the content list, so any reader has to read them back in that order.
 */
package com.baidu.launcher.thememanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.baidu.launcher.thememanager.util.DeviceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeOnlinePreviewList extends ThemeOnlineItem implements Parcelable {

	private final String url;
	private final ArrayList previewUrls;
	private final ArrayList titles;
	private final ArrayList contents;

	private ThemeOnlinePreviewList(String url, ArrayList titles, ArrayList previewUrls, ArrayList contents) {
		this.url = url;
		this.titles = titles;
		this.previewUrls = previewUrls;
		this.contents = contents;
	}

	public static ThemeOnlinePreviewList fromJson(JSONObject jThemePreviewInfo) throws JSONException {
		try {
			final ArrayList titles = new ArrayList();
			final ArrayList previewUrls = new ArrayList();
			final ArrayList contents = new ArrayList();
			// For example, url "p/7" becomes "/p/7", and a pic "a.jpg" then gives the preview URL
			// "/p/7/a.jpg".
			final String basePreviewUrl = "/" + jThemePreviewInfo.getString("url");
			Log.i("ThemePreviewInfo", "url is : " + basePreviewUrl);

			final JSONArray jPreviewTitles = jThemePreviewInfo.getJSONArray("pics");
			final JSONArray jContents = jThemePreviewInfo.getJSONArray("contents");

			String temp;
			for (int i = 0; i < jPreviewTitles.length(); i++) {
				// Entries must be strings; the cast throws ClassCastException otherwise, which the
				// JSONException handler below does not catch.
				temp = (String) jPreviewTitles.get(i);
				// Empty pics are skipped for both lists together, so titles and previewUrls stay
				// the same length and index-aligned.
				if (!DeviceUtils.isEmpty(temp)) {
					Log.i("ThemePreviewInfo", "title is : " + basePreviewUrl + "/" + temp);
					titles.add(temp);
					previewUrls.add(basePreviewUrl + "/" + temp);
				}
			}

			for (int i = 0; i < jContents.length(); i++) {
				temp = (String) jContents.get(i);
				Log.i("ThemePreviewInfo", "content is : " + temp);
				contents.add(temp);
			}

			return new ThemeOnlinePreviewList(basePreviewUrl, titles, previewUrls, contents);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList getPreviewUrls() {
		return previewUrls;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{ ThemePreviewInfo: \n");
		sb.append("mPreviewUrl " + url + "\n");

		// Prints titles only; the preview URLs and contents are not included.
		for (int i = 0; i < titles.size(); i++) {
			sb.append("mPreviewTitle is <" + i + "> is " + titles.get(i) + "\n");
		}
		sb.append("}");

		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(titles.size());
		for (int i = 0; i < titles.size(); i++)
			dest.writeString((String) titles.get(i));
		dest.writeList(previewUrls);
		dest.writeList(contents);
	}
}
