/*
 * Serializable model of a message session owned by a user, holding its title, latest content,
 * status, push state and the list of DMessage objects in it. New sessions start OPEN and UNPUSH,
 * not eternal and not selected. equals and hashCode depend only on sessionId, which must therefore
 * be set before the session is compared or used as a hash key.
 */
package com.solmelor.house.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息回话
 * 
 */
public class DMessageSession implements Serializable {

	/**
	 * Status values for the status field; UNPUSH and PUSHED below belong to pushStatus instead.
	 */
	public static final String FINISH = "FINISH";
	public static final String OPEN = "OPEN";// 消息打开
	public static final String RECEIVE = "RECEIVE";// 消息接收
	public final static String UNPUSH = "UNPUSH"; // 消息未推送到设备，默认
	public final static String PUSHED = "PUSHED"; // 消息已经推送到设备
	/**
	 * Notice and bidding type strings; no field in this class holds them.
	 */
	public static final String MESSAGE_NOTICE_TYPE = "notice";//消息提醒类型
	public static final String MESSAGE_BIDDING_TYPE = "bidding";//消息竞价类型

	private static final long serialVersionUID = 5306206661096008013L;

	private Long sessionId;// 回话Id
	private String userId;// 回话所有者
	private String title;// 标题
	private String content;// 消息内容
	private String imageName;// 图片名称
	private Date updateTime;// 更新时间
	private String status = OPEN;// 状态：打开 完成
	private String pushStatus = UNPUSH;// 是否未推
	private String name;// 交互名称
	/**
	 * Boxed Boolean flags: the setters accept null, and unboxing a null getter result throws
	 * NullPointerException.
	 */
	private Boolean beEternal = false;// 是否为长期交互界面
	/**
	 * Live list: getMessages returns it and setMessages replaces it, with no copy either way.
	 */
	private List<DMessage> messages = new ArrayList<DMessage>();
	private String timestamp;// 同步时间戳
	private Boolean beCheckRedio = false;// 单选框是否选中
	/**
	 * 待完成与超时的消息个数显示值
	 */
	private String messageNum;

	public DMessageSession() {
		super();
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof DMessageSession)) {
			return false;
		}
		// Throws NullPointerException if this sessionId is null; the messages of the two sessions
		// are not compared.
		return sessionId.equals(((DMessageSession) obj).sessionId);
	}

	public Boolean getBeCheckRedio() {
		return beCheckRedio;
	}

	public Boolean getBeEternal() {
		return beEternal;
	}

	public String getContent() {
		return content;
	}

	public String getImageName() {
		return imageName;
	}

	public String getMessageNum() {
		return messageNum;
	}

	public List<DMessage> getMessages() {
		return messages;
	}

	public String getName() {
		return name;
	}

	public String getPushStatus() {
		return pushStatus;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public String getStatus() {
		return status;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public int hashCode() {
		// Kept in step with equals; changing sessionId while the session sits in a hash set loses
		// it there.
		return sessionId.hashCode();
	}

	public void setBeCheckRedio(Boolean beCheckRedio) {
		this.beCheckRedio = beCheckRedio;
	}

	public void setBeEternal(Boolean beEternal) {
		this.beEternal = beEternal;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setMessageNum(String messageNum) {
		this.messageNum = messageNum;
	}

	public void setMessages(List<DMessage> messages) {
		this.messages = messages;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
