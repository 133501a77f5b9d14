/*
 * Gathers a set of device details once, in the constructor, by calling ah and cutting each string
 * to a fixed maximum with subString. The values are exposed through getters and toString. Only
 * latitude, longitude and tel can change after construction.
 */
package com.baidu.launcher.business.item;

import android.content.Context;

import com.baidu.launcher.d.ah;

public class PhoneInfo {
	private String androidver; // androidver 操作系统版本号
	private String brand; // brand
	private String channelid; // channelid 渠道号
	private String cuid; // cuid 设备唯一标识
	private String devicever; // devicever 设备版本
	private String device; // device
	private String imei; // imei
	private String language; // language 系统语言
	private double latitude; // latitude 纬度
	private double longitude; // longitude 经度
	private String mac; // mac mac地址
	private String mem; // mem 可用物理内存
	private String operator; // operator 运营商
	private String resolution; // resolution 分辨率
	private String version; // version 版本号
	private String tel; // tel 手机号

	public PhoneInfo(Context context) {
		// Limits are 32 characters for most fields, 128 for devicever, 64 for cuid and 16 for tel;
		// null values stay null.
		ah mDeviceUtils = new ah();
		brand = subString(mDeviceUtils.a(), 32);
		device = subString(mDeviceUtils.b(), 32);
		devicever = subString(mDeviceUtils.c(), 128);
		androidver = subString(mDeviceUtils.d(), 32);
		version = subString(ah.j(context), 32);
		channelid = subString(ah.a(context), 32);
		// The returned array must hold at least two entries: index 0 becomes latitude and index 1
		// becomes longitude.
		double[] d = mDeviceUtils.i(context);
		latitude = d[0];
		longitude = d[1];
		imei = subString(mDeviceUtils.d(context), 32);
		mac = subString(mDeviceUtils.c(context), 32);
		operator = subString(mDeviceUtils.e(context), 32);
		tel = subString(mDeviceUtils.f(context), 16);
		resolution = subString(mDeviceUtils.b(context), 32);
		mem = subString(mDeviceUtils.l(context), 32);
		language = subString(mDeviceUtils.e(), 32);
		cuid = subString(ah.k(context), 64);
	}

	public String getAndroidver() {
		return androidver;
	}

	public String getBrand() {
		return brand;
	}

	public String getChannelid() {
		return channelid;
	}

	public String getCuid() {
		return cuid;
	}

	public String getDevicever() {
		return devicever;
	}

	public String getImei() {
		return imei;
	}

	public String getLanguage() {
		return language;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMac() {
		return mac;
	}

	public String getMem() {
		return mem;
	}

	/**
	 * Returns the device field; there is no separate model field.
	 */
	public String getModel() {
		return device;
	}

	public String getOpertator() {
		return operator;
	}

	public String getResolution() {
		return resolution;
	}

	public String getTel() {
		return tel;
	}

	/**
	 * The float argument is widened into the double field, so stored values carry only float
	 * precision.
	 */
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Returns null for null input and the string itself when it fits. Longer strings keep their
	 * first nSize characters, so a 40-character string with nSize 32 returns its first 32.
	 */
	public String subString(String str, int nSize) {
		if (null != str && str.length() > nSize) {
			return str.substring(0, nSize);
		} else {
			return str;
		}
	}

	@Override
	public String toString() {
		return "PhoneInfo [brand=" + brand + ", device=" + device
				+ ", androidver=" + androidver + ", channelid=" + channelid
				+ ", imei=" + imei + ", mac=" + mac + ", operator=" + operator
				+ ", tel=" + tel + ", resolution=" + resolution + ", mem="
				+ mem + ", cuid=" + cuid + ", version=" + version
				+ ", devicever=" + devicever + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", language=" + language + "]";
	}

}
