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

	public void setApp_name(String s) {
		app_name = s;
	}

	public void setMarket(String as[]) {
		market = as;
	}

	public void setUrl(String s) {
		url = s;
	}

	public void setVersion_name(String s) {
		version_name = s;
	}

	public String toString() {
		StringBuilder stringbuilder = new StringBuilder()
				.append("UpdateResponceInfo [ url = ").append(url)
				.append(", market").append(market).append("]");
		return stringbuilder.toString();
	}
}
