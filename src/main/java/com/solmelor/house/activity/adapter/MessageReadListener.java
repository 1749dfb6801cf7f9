package com.solmelor.house.activity.adapter;

/**
 * 消息已读接口
 */
public interface MessageReadListener {
	
	/**
	 * 设置消息已读
	 * @param id 消息编号
	 */
	void markRead(Long id);
}
