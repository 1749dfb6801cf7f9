/*
 * Plain mutable holder linking a task id and type to a session, a message and a wlId, with a flag
 * for whether the session should be deleted. Unlike the other models here it is not Serializable.
 */
package com.solmelor.house.model;

public class DTask {
	/** 任务id */
	private Long taskId;
	/** 任务类型 */
	private String type;
	/** 会话Id */
	private Long sessionId;
	/** 消息id */
	private Long messageId;
	/** 转运商id */
	private String wlId;
	/** 是否需要删除会话 */
	private Boolean beDeleteSession;

	/**
	 * Returns null until set, so unboxing it directly in a condition throws NullPointerException.
	 */
	public Boolean getBeDeleteSession() {
		return beDeleteSession;
	}

	public Long getMessageId() {
		return messageId;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public String getType() {
		return type;
	}

	public String getWlId() {
		return wlId;
	}

	public void setBeDeleteSession(Boolean beDeleteSession) {
		this.beDeleteSession = beDeleteSession;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWlId(String wlId) {
		this.wlId = wlId;
	}

}
