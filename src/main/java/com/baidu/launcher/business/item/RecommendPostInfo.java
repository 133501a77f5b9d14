/*
 * Holds the same user identifier and strategy id pair as RecommendAppQuery behind getters and
 * setters, with a toString that prints both.
 */
package com.baidu.launcher.business.item;

public class RecommendPostInfo {
	private String cuid;
	private long strategyId;
	public String getCuid() {
		return cuid;
	}
	public long getStrategyId() {
		return strategyId;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public void setStrategyId(long strategyId) {
		this.strategyId = strategyId;
	}
	@Override
	public String toString() {
		return "RecommendPostInfo [cuid=" + cuid + ", strategyId="
				+ strategyId + "]";
	}
	
	

}
