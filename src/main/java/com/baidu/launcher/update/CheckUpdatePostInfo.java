/*
 * Plain bean holding the app's version code, version name, build version, channel id and a type
 * field. UpdateManager.checkUpdate fills it and passes it to UpdateApi.checkUpdate.
 */
package com.baidu.launcher.update;

public class CheckUpdatePostInfo {

	private String buildversion;
	private String channelid;
	/**
	 * Defaults to 2. checkUpdate never calls setType, so the requests it builds always carry this
	 * value.
	 */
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

	public void setBuildversion(String buildversion) {
		this.buildversion = buildversion;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
}
