package com.baidu.launcher.update;

public class CheckUpdatePostInfo {

	private String buildversion;
	private String channelid;
	private int type = 2;
	private int versioncode;
	private String versionname;

	public String getBuildversion() {
		return buildversion;
	}

	public String getChannelid() {
		return channelid;
	}

	public int getType() {
		return type;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setBuildversion(String s) {
		buildversion = s;
	}

	public void setChannelid(String s) {
		channelid = s;
	}

	public void setType(int i) {
		type = i;
	}

	public void setVersioncode(int i) {
		versioncode = i;
	}

	public void setVersionname(String s) {
		versionname = s;
	}
}
