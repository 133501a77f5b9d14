/*
 * Plain holder for one recommended app entry: identifiers, display text, an icon string and a
 * Bitmap, package and version data, placement, rank and a strategy id. Every field has a getter
 * and a setter, and no setter checks its value.
 */
package com.baidu.launcher.business.item;

import android.graphics.Bitmap;

public class RecommendAppItem {
	private String 	apk; // 链接
	private String 	description; // 说明
	/**
	 * Starts at -1, as does width, so -1 means setHeight was never called or was given -1.
	 */
	private int 	height = -1; // 高
	private String 	icon; // 小图标
	/**
	 * Kept apart from the icon string; nothing here links the two, so setting one leaves the other
	 * unchanged.
	 */
	private Bitmap iconbmp; // 小图像
	private long 	id; // 应用id
	private String 	locate; // 位置
	private String 	name; // 名称
	private String 	packagename; // 包名
	private int 	rank; // 等级
	private long 	strategyId; // 标识符号
	private long 	versioncode; // 代码
	private String	 	versionname; // 版本
	private int 	width = -1; // 宽
	
	
	public String getApk() {
		return apk;
	}
	public String getDescription() {
		return description;
	}
	public int getHeight() {
		return height;
	}
	public String getIcon() {
		return icon;
	}
	public Bitmap getIconbmp() {
		return iconbmp;
	}
	public long getId() {
		return id;
	}
	public String getLocate() {
		return locate;
	}
	public String getName() {
		return name;
	}
	public String getPackagename() {
		return packagename;
	}
	public int getRank() {
		return rank;
	}
	public long getStrategyId() {
		return strategyId;
	}
	public long getVersioncode() {
		return versioncode;
	}
	public String getVersionname() {
		return versionname;
	}
	public int getWidth() {
		return width;
	}
	public void setApk(String apk) {
		this.apk = apk;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setIconbmp(Bitmap iconbmp) {
		this.iconbmp = iconbmp;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLocate(String locate) {
		this.locate = locate;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setStrategyId(long strategyId) {
		this.strategyId = strategyId;
	}
	public void setVersioncode(long versioncode) {
		this.versioncode = versioncode;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	@Override
	public String toString() {
		// Covers every field, and prints iconbmp through Bitmap's own toString rather than its
		// pixels.
		return "RecommendAppItem [id=" + id + ", name=" + name + ", icon="
				+ icon + ", iconbmp=" + iconbmp + ", apk=" + apk
				+ ", packagename=" + packagename + ", versioncode="
				+ versioncode + ", versionname=" + versionname
				+ ", description=" + description + ", locate=" + locate
				+ ", rank=" + rank + ", height=" + height + ", width=" + width
				+ ", strategyId=" + strategyId + "]";
	}
	
	

}
