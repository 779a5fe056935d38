/*
 * Marks a field with the integer view id it should be bound to; runtime retention lets reflection
 * read value().
 */
package com.velronor.d8tv.mobile.comm.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注解:标识字段对应的控件id
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewId {

    int value();

}
