/*
 * Messages arrive as a LinkedList of Message records with no paging data.
 */
package com.velronor.d8tv.mobile.bean.result;

import com.velronor.d8tv.mobile.bean.Message;

import java.util.LinkedList;

/**
 * 消息中心响应
 */
public class MessageResult extends BaseResult {
	
	public LinkedList<Message> messages;
}
