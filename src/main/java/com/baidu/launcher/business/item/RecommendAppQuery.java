/*
 * Carries a user identifier and a strategy id as public, directly assigned fields.
 */
package com.baidu.launcher.business.item;

public class RecommendAppQuery {
	// 用户唯一标识
	public String cuid;
	// 策略ID
	public long strategyId;
}
