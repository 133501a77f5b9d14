/*
 * Holds one recommended folder: its id, name, contained RecommendAppItem array, placement, rank
 * and strategy id. Only strategyId has a setter.
 */
package com.baidu.launcher.business.item;

public class RecommendFolderItem {
	
	private int id;// 推荐文件夹的id
	private String name;// 推荐文件夹的名字
	private RecommendAppItem[] appList;// 推荐文件夹中的应用
	private String locate;// 位置
	private int rank;// 等级
	private long strategyId;// 唯一标识

	/**
	 * Returns the stored array itself, so a caller's changes to its elements show up here.
	 */
	public RecommendAppItem[] getAppList() {
		return appList;
	}

	public int getId() {
		return id;
	}

	public String getLocate() {
		return locate;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	public long getStrategyId() {
		return strategyId;
	}

	public void setStrategyId(long strategyId) {
		this.strategyId = strategyId;
	}

	@Override
	public String toString() {
		return "RecommendFolderItem [id=" + id + ", name=" + name + ", applist="
				+ appList + ", locate=" + locate + ", rank=" + rank + "]";
	}

	
	

}
