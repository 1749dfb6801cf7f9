/*
 * Records the state of one message within a session: a session id, a message id, a message text
 * and two status strings. OPEN and FINISH give the two status values, and with the no-argument
 * constructor both status fields start at "0", the same as OPEN.
 */
package com.solmelor.house.model;

public class SessionMessageStatus {

	public static final String OPEN = "0";
	public static final String FINISH = "1";

	private Long messageId;
	private String message;
	/**
	 * The explicit constructors overwrite both defaults with whatever is passed, null included.
	 */
	private String messageStatus = "0";
	private String status = "0";
	private Long sessionId;

	public SessionMessageStatus() {
		super();
	}

	public SessionMessageStatus(Long sessionId, Long messageId, String status, String messageStatus) {
		// Delegates with an empty message, so message is "" here, whereas the no-argument
		// constructor leaves it null.
		this(sessionId, messageId, status, messageStatus, "");
	}

	/**
	 * Argument order is sessionId, messageId, status, messageStatus; both statuses are Strings, so
	 * swapping them still compiles.
	 */
	public SessionMessageStatus(Long sessionId, Long messageId, String status, String messageStatus, String message) {
		super();
		this.sessionId = sessionId;
		this.messageId = messageId;
		this.status = status;
		this.messageStatus = messageStatus;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public Long getMessageId() {
		return messageId;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
