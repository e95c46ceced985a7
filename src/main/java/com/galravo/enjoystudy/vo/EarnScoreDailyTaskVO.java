/*
 * Parses a task payload whose rules are flat entries with a reward and a 0/1 claim flag, building
 * one RuleListVO per array element.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnScoreDailyTaskVO extends BaseVO{

	/**
	description	String	活动描述
	taskRuleRemark	String	任务规则说明
	ruleList	Object array	规则任务列表
  **/
	private static final long serialVersionUID = 1L;
	
	public String description;
	public String taskRuleRemark;
	public ArrayList<RuleListVO> ruleList;
	public static EarnScoreDailyTaskVO buildFromJson(JSONObject jsonObject){
		EarnScoreDailyTaskVO vo = new EarnScoreDailyTaskVO();
		vo.description=jsonObject.optString("description");
		vo.taskRuleRemark=jsonObject.optString("taskRuleRemark");
		JSONArray jsonRuleList=jsonObject.optJSONArray("ruleList");
		// ruleList is assigned before the array check, so unlike the advance-task parser it is
		// non-null after the call. A missing or empty array leaves it as an empty list.
		vo.ruleList=new ArrayList<EarnScoreDailyTaskVO.RuleListVO>();
		if (jsonRuleList!=null&&jsonRuleList.length()>0) {
			vo.ruleList=new ArrayList<EarnScoreDailyTaskVO.RuleListVO>();
			for (int i = 0; i < jsonRuleList.length(); i++) {
				vo.ruleList.add(RuleListVO.buildFromJson(jsonRuleList.optJSONObject(i)));
			}
		}
		return vo;
		
	}
	
	public static class RuleListVO extends BaseVO{
		/**
		ruleName	String	规则名称
		subTitle	String	完成情况副标题
		pointRewards	Int	任务奖励进步币数量
		isget	Int	是否已领取本任务的奖励（0-未完成,1-已领取）
	   **/
		public String ruleName;
		public String subTitle;
		public int pointRewards;
		public int isget;		
		/**
		 * Missing keys give the empty string for the names and 0 for pointRewards and isget, so 0
		 * reads as not yet claimed.
		 */
		public static RuleListVO buildFromJson(JSONObject jsonObject){
			RuleListVO vo = new RuleListVO();
			vo.ruleName=jsonObject.optString("ruleName");
			vo.subTitle=jsonObject.optString("subTitle");
			vo.pointRewards=jsonObject.optInt("pointRewards");
			vo.isget=jsonObject.optInt("isget");
			return vo;
		}
	}
	
	
}
