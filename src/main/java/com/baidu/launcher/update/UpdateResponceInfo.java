/*
 * Bean for the update-check reply, holding an app name, an array of market package names, a
 * download url and a version name, each with a plain getter and setter.
 */
package com.baidu.launcher.update;

public class UpdateResponceInfo {

	private String app_name;
	private String market[];
	private String url;
	private String version_name;

	public String getApp_name() {
		return app_name;
	}

	public String[] getMarket() {
		return market;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setApp_name(String appName) {
		app_name = appName;
	}

	public void setMarket(String markets[]) {
		market = markets;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion_name(String versionName) {
		version_name = versionName;
	}

	/**
	 * The text covers only url and market; app_name and version_name are left out. The market
	 * array goes through its own toString, not element by element.
	 */
	public String toString() {
		StringBuilder stringbuilder = new StringBuilder()
				.append("UpdateResponceInfo [ url = ").append(url)
				.append(", market").append(market).append("]");
		return stringbuilder.toString();
	}
}
