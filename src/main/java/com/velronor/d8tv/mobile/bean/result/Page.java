/*
 * Generic page holding row and page counters plus the LinkedList of items.
 */
package com.velronor.d8tv.mobile.bean.result;

import java.util.LinkedList;

public class Page<T> {
	
	public int totalRow;
	public int pageSize;
	public int pageNumber;
	public int totalPage;
	public LinkedList<T> list;
	
}
