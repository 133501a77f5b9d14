/*
 * Holds one theme entry from the server's list as an immutable value that can be passed between
 * components as a Parcelable. fromJson requires the keys tid, title, md5, dldnum, pkg_url and
 * cover_url, and throws JSONException if any is missing; optional keys fall back to an empty
 * string or 0. The Parcel constructor and writeToParcel must keep the same field order, because
 * Parcel reads are positional; CREATOR, a ThemeOnlineInfoCreator, rebuilds instances from a
 * Parcel. The package and cover paths are built on demand from ThemePaths' base URL rather than
 * stored.
 */
package com.baidu.launcher.thememanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.launcher.thememanager.online.ThemePaths;
import com.baidu.launcher.thememanager.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应服务器返回的单个主题信息
 */
public class ThemeOnlineInfo extends ThemeOnlineItem implements Parcelable {
	public static String BUNDLE_KEY = "Bundle_Key_ThemeItemInfo";
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_LOCAL = 1;
	public static int TYPE_ONLINE = 2;
	/**
	 * Public and final, so callers can read it directly as well as through getThemeId.
	 */
	public final int themeId;
	private final String updateTime;
	private final String tel;
	private final String title;
	private final String packageUrl;
	private final String coverUrl;
	private final int downloadCount;
	private final String md5;
	private final String version;
	private final String uiVersion;
	private final String author;
	private final String fileName;
	private final int size;
	private final String userId;

	/**
	 * Private, so fromJson and the Parcel constructor are the only ways to create an instance.
	 */
	private ThemeOnlineInfo(int themeId, String title, String md5, int downloadCount, String packageUrl, String coverUrl, String version, String uiVersion, String author, String filename, int size, String userId, String updateTime,
			String tel) {
		this.themeId = themeId;
		this.title = title;
		this.md5 = md5;
		this.downloadCount = downloadCount;
		this.packageUrl = packageUrl;
		this.coverUrl = coverUrl;
		this.version = version;
		this.uiVersion = uiVersion;
		this.author = author;
		this.fileName = filename;
		this.size = size;
		this.userId = userId;
		this.updateTime = updateTime;
		this.tel = tel;
	}

	/**
	 * Android looks up a static field with exactly this name to recreate Parcelable objects.
	 */
	public static final Parcelable.Creator CREATOR = new ThemeOnlineInfoCreator();

	/**
	 * Reads all fourteen fields in the same order writeToParcel writes them; a change to either
	 * method must be made to both.
	 */
	ThemeOnlineInfo(Parcel source) {
		themeId = source.readInt();
		title = source.readString();
		md5 = source.readString();
		downloadCount = source.readInt();
		packageUrl = source.readString();
		coverUrl = source.readString();
		version = source.readString();
		uiVersion = source.readString();
		author = source.readString();
		fileName = source.readString();
		size = source.readInt();
		userId = source.readString();
		updateTime = source.readString();
		tel = source.readString();
	}

	public static ThemeOnlineInfo fromJson(JSONObject jThemeItem) throws JSONException {
		try {
			final int themeId = jThemeItem.getInt("tid");
			// Only the title, version and uiversion strings pass through DeviceUtils.decodeText;
			// author, filename and the other strings are stored as received.
			final String themeTitle = DeviceUtils.decodeText(jThemeItem.getString("title"));
			final String themeMd5 = jThemeItem.getString("md5");
			final int downNum = jThemeItem.getInt("dldnum");
			final String themeUrl = jThemeItem.getString("pkg_url");
			final String themeIconUrl = jThemeItem.getString("cover_url");
			// Each optional key is checked with has() first, so a missing key gives an empty
			// string instead of an exception.
			final String themeVersion = jThemeItem.has("version") ? DeviceUtils.decodeText(jThemeItem.getString("version")) : "";
			final String themeUiVersion = jThemeItem.has("uiversion") ? DeviceUtils.decodeText(jThemeItem.getString("uiversion")) : "";
			final String themeAuthor = jThemeItem.has("author") ? jThemeItem.getString("author") : "";
			final String filename = jThemeItem.has("filename") ? jThemeItem.getString("filename") : "";
			// A missing size becomes 0.
			final int size = jThemeItem.has("size") ? jThemeItem.getInt("size") : 0;
			final String userId = jThemeItem.has("userid") ? jThemeItem.getString("userid") : "";
			final String updateTime = jThemeItem.has("updtime") ? jThemeItem.getString("updtime") : "";
			final String tel = jThemeItem.has("tel") ? jThemeItem.getString("tel") : "";

			return new ThemeOnlineInfo(themeId, themeTitle, themeMd5, downNum, themeUrl, themeIconUrl, themeVersion, themeUiVersion, themeAuthor, filename, size, userId, updateTime, tel);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public int getThemeId() {
		return themeId;
	}

	public String getTitle() {
		return title;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public int getSize() {
		return size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getUserId() {
		return userId;
	}

	public String getPackagePath() {
		// Joins the base URL and the stored pkg_url with a slash; for example, pkg_url "t/1.zip"
		// gives base + "/t/1.zip".
		return ThemePaths.getBaseUrl() + "/" + packageUrl;
	}

	public String getCoverPath() {
		// Ignores the stored cover_url and builds the path from themeId alone; for example,
		// themeId 42 gives base + "/small/42/240/400/cover".
		return ThemePaths.getBaseUrl() + "/small/" + themeId + "/240/400" + "/cover";
	}

	public String getVersion() {
		return version;
	}

	public String getAuthor() {
		return author;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getTel() {
		return tel;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("{ ThemeItemInfo: \n");
		sb.append("mThemeId      " + themeId + "\n");
		sb.append("mThemeTitle   " + title + "\n");
		sb.append("mThemeMd5     " + md5 + "\n");
		sb.append("mDownNum      " + downloadCount + "\n");
		sb.append("mThemeUrl     " + packageUrl + "\n");
		sb.append("mThemeIconUrl " + coverUrl + "\n");
		sb.append("mVersion      " + version + "\n");
		sb.append("mUiVersion    " + uiVersion + "\n");
		sb.append("mAuthor       " + author + "\n");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(themeId);
		dest.writeString(title);
		dest.writeString(md5);
		dest.writeInt(downloadCount);
		dest.writeString(packageUrl);
		dest.writeString(coverUrl);
		dest.writeString(version);
		dest.writeString(uiVersion);
		dest.writeString(author);
		dest.writeString(fileName);
		dest.writeInt(size);
		dest.writeString(userId);
		dest.writeString(updateTime);
		dest.writeString(tel);
	}
}
