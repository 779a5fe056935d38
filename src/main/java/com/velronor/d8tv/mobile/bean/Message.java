/*
 * Simple holder for one message entry with an id, title, code and end time.
 */
package com.velronor.d8tv.mobile.bean;

public class Message {
	public String id;
	public String title;
	public String code;
	public String endTime;
	
	
}
