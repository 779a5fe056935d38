/*
 * Plain holder for one stored favorite, with an id, a pid and a title.
 */
package com.velronor.d8tv.mobile.bean;

public class Favorite {
	public String id;
	public String pid;
	public String title;
}
