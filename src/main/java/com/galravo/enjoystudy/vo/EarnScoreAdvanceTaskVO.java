/*
 * Parses a three-level task payload: the top object holds rule groups, and each rule group holds
 * task details. Each level is read by its own static buildFromJson, called from the level above.
 */
package com.galravo.enjoystudy.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarnScoreAdvanceTaskVO extends BaseVO{

	/**
		description	String	活动描述
		taskRuleRemark	String	任务规则说明
		ruleList	Object array	任务总目标
	  **/
	private static final long serialVersionUID = 1L;
	public String description;
	public String taskRuleRemark;
	public ArrayList<RuleListVO> ruleList;
	
	/**
	 * Reads into a new instance. ruleList stays null when the ruleList key is missing, not an
	 * array, or empty, so callers must check for null rather than for size zero. Each array
	 * element is passed to RuleListVO.buildFromJson in order.
	 */
	public static EarnScoreAdvanceTaskVO buildFromJson(JSONObject jsonObject){
		EarnScoreAdvanceTaskVO vo= new EarnScoreAdvanceTaskVO();
		vo.description=jsonObject.optString("description");
		vo.taskRuleRemark=jsonObject.optString("taskRuleRemark");
		JSONArray jsonRuleList=jsonObject.optJSONArray("ruleList");
		if (jsonRuleList!=null&&jsonRuleList.length()>0) {
			vo.ruleList=new ArrayList<EarnScoreAdvanceTaskVO.RuleListVO>();
			for (int i = 0; i < jsonRuleList.length(); i++) {
				vo.ruleList.add(RuleListVO.buildFromJson(jsonRuleList.optJSONObject(i)));
			}
		}
		return vo;
	}
	
	/**
		ruleName	String	规则名称
		subTitle	String	活动子标题
		ruletasks	Int	任务总目标
		finishedtasks	Int	完成的任务数
		taskDetail	Object array	任务详情列表
		isfinished	Int	规则任务是否完成（0-未完成,1-已完成）
	  * 
	  * **/
	public static class RuleListVO extends BaseVO{
		public String ruleName;
		public String subTitle;
		/**
		 * ruletasks and finishedtasks are stored as sent. Nothing here compares them or derives
		 * isfinished from them, so values of 3 and 3 with isfinished 0 stay as given.
		 */
		public int ruletasks;
		public int finishedtasks;
		public int isfinished;
		public ArrayList<TaskDetailVO> taskDetail;
		
		public static RuleListVO buildFromJson(JSONObject jsonObject){
			RuleListVO vo= new RuleListVO();
			vo.ruleName=jsonObject.optString("ruleName");
			vo.subTitle=jsonObject.optString("subTitle");
			vo.ruletasks=jsonObject.optInt("ruletasks");
			vo.finishedtasks=jsonObject.optInt("finishedtasks");
			vo.isfinished=jsonObject.optInt("isfinished");
			JSONArray jsonRuleList=jsonObject.optJSONArray("taskDetail");
			// Same null-when-empty rule as the outer ruleList: a missing taskDetail key or []
			// leaves taskDetail null.
			if (jsonRuleList!=null&&jsonRuleList.length()>0) {
				vo.taskDetail=new ArrayList<EarnScoreAdvanceTaskVO.TaskDetailVO>();
				for (int i = 0; i < jsonRuleList.length(); i++) {
					vo.taskDetail.add(TaskDetailVO.buildFromJson(jsonRuleList.optJSONObject(i)));
				}
			}
			return vo;
		}
	}
	
	/**
		taskName	String	任务名称
		subTitle	String	任务副标题（副标题的三种状态：“立即完成”“已领取”“未领取”）
		pointRewards	Int	任务进步币奖励
		isget	Int	是否已领取改任务的进步币（1-已领取，0-未完成）
	   * 
	   * **/
	public static class TaskDetailVO extends BaseVO{

		public String taskName;
		public String subTitle;
		public int pointRewards;
		public int isget;
		public static TaskDetailVO buildFromJson(JSONObject jsonObject){
			TaskDetailVO vo= new TaskDetailVO();
			vo.taskName=jsonObject.optString("taskName");
			vo.subTitle=jsonObject.optString("subTitle");
			vo.pointRewards=jsonObject.optInt("pointRewards");
			vo.isget=jsonObject.optInt("isget");
			return vo;
		}
	}
}
