/*
 * Holds one recommendation response: a strategy id, start, end and timer values, and arrays of
 * app, widget and store RecommendAppItem entries plus RecommendFolderItem entries. Only strategyId
 * has a setter.
 */
package com.baidu.launcher.business.item;

import java.util.Arrays;

public class RecommendResponceInfo {

	private RecommendAppItem[] app; // 应用的推荐
	private long end; // 结束时间
	private RecommendFolderItem[] folder; // 文件夹
	private long start; // 开始时间
	private RecommendAppItem[] store; // 商店
	private long strategyId; // 标识符
	private long timer; // 时间
	private RecommendAppItem[] widget; // 工具

	public RecommendAppItem[] getApp() {
		return app;
	}

	public long getEnd() {
		return end;
	}

	public RecommendFolderItem[] getFolder() {
		return folder;
	}

	public long getStart() {
		return start;
	}

	public RecommendAppItem[] getStore() {
		return store;
	}

	public long getStrategyId() {
		return strategyId;
	}

	public long getTimer() {
		return timer;
	}

	public RecommendAppItem[] getWidget() {
		return widget;
	}

	public void setStrategyId(long strategyId) {
		this.strategyId = strategyId;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each element through its own toString and writes null for an
		// array that was never set.
		return "RecommendResponceInfo [strategyId=" + strategyId + ", start="
				+ start + ", end=" + end + ", timer=" + timer + ", app="
				+ Arrays.toString(app) + ", widget="
				+ Arrays.toString(widget) + ", folder="
				+ Arrays.toString(folder) + ", store="
				+ Arrays.toString(store) + "]";
	}

}
