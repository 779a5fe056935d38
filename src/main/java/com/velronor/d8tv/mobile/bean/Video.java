/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.velronor.d8tv.mobile.bean;

public class Video {
}
