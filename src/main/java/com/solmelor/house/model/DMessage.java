/*
 * Serializable model of one message in a session, carrying its timestamps, status, type code and
 * an ordered list of DUI interaction elements. Identity rests on messageId alone, since equals and
 * hashCode both use it, so it must be set before a message goes into a set, a map or an equals
 * check. The element list is live and is shared through getUis, addUI and setUis.
 */
package com.solmelor.house.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单条消息体
 * 
 */
public class DMessage implements Serializable {

	public final static String FINISH = "FINISH";
	public final static String OPEN = "OPEN";

	/**
	 * Type codes are digit strings, not numbers, so compare them with equals; the values shown
	 * skip "2".
	 */
	public final static String NOTICE = "0"; // 公司通知类别
	public final static String COMMIT = "1"; // 任务类别
	public final static String CONSCAN = "3"; // 履行确认类别
	public final static String NEWCONSCAN = "4";//新履行确认类别

	private static final long serialVersionUID = 439151426265418345L;
	
	private Long sessionId;// 会话Id
	private Long messageId;// 消息Id
	private String title;// 标题
	/**
	 * Starts as the task code, but every constructor that takes a type overwrites it, even with
	 * null.
	 */
	private String type = COMMIT;// 消息类型，0：通知，1：任务
	private String imageName;// 图片名称
	private String message;// 消息内容
	private Date validTime;// 有效日期
	private Date createTime;// 创建日期
	private Date finishTime;// 完成日期
	private String status;// 状态：
	private String timestamp;// 同步时间戳
	private List<DUI> uis = new ArrayList<DUI>();

	/**
	 * Takes sessionId first. The next constructor takes the same two Long values in the other
	 * order and no timestamp, so swapped arguments compile without complaint.
	 */
	public DMessage(Long sessionId, Long messageId, String title, String type,
			String imageName, String message, Date validTime, Date createTime,
			Date finishTime, String status, String timestamp) {
		super();
		this.sessionId = sessionId;
		this.messageId = messageId;
		this.title = title;
		this.type = type;
		this.imageName = imageName;
		this.message = message;
		this.validTime = validTime;
		this.createTime = createTime;
		this.finishTime = finishTime;
		this.status = status;
		this.timestamp = timestamp;
	}

	public DMessage(Long messageId, Long sessionId, String title, String type,
			String imageName, String message, Date validTime, Date createTime,
			Date finishTime, String status) {
		super();
		this.messageId = messageId;
		this.title = title;
		this.sessionId = sessionId;
		this.type = type;
		this.imageName = imageName;
		this.message = message;
		this.validTime = validTime;
		this.createTime = createTime;
		this.finishTime = finishTime;
		this.status = status;
	}

	/**
	 * Leaves sessionId null until setSessionId is called.
	 */
	public DMessage(Long messageId, String title, String type, String imageName,
			String message, Date validTime, Date createTime, Date finishTime,
			String status, String timestamp) {
		super();
		this.messageId = messageId;
		this.title = title;
		this.type = type;
		this.imageName = imageName;
		this.message = message;
		this.validTime = validTime;
		this.createTime = createTime;
		this.finishTime = finishTime;
		this.status = status;
		this.timestamp = timestamp;
	}

	public DMessage() {
		super();
	}

	/**
	 * Appends to whatever list setUis last installed; after setUis(null) this throws
	 * NullPointerException.
	 */
	public void addUI(DUI dui) {
		this.uis.add(dui);
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof DMessage)) {
			return false;
		}
		// Throws NullPointerException when this messageId is null; a null messageId on the other
		// object gives false.
		return messageId.equals(((DMessage) obj).messageId);
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public String getImageName() {
		return imageName;
	}

	public String getMessage() {
		return message;
	}

	public Long getMessageId() {
		return messageId;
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

	public String getType() {
		return type;
	}

	/**
	 * Returns the stored list itself, so changes made by callers alter this message.
	 */
	public List<DUI> getUis() {
		return uis;
	}

	public Date getValidTime() {
		return validTime;
	}

	@Override
	public int hashCode() {
		// Consistent with equals, and likewise throws when messageId is null.
		return messageId.hashCode();
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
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

	public void setType(String type) {
		this.type = type;
	}

	public void setUis(List<DUI> uis) {
		this.uis = uis;
	}

	public void setValidTime(Date validTime) {
		this.validTime = validTime;
	}
}
