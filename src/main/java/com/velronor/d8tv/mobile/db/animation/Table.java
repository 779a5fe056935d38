/*
 * Marks an entity class and gives the name of the table it maps to; reflection can read it at
 * runtime.
 */
package com.velronor.d8tv.mobile.db.animation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识实体类为数据库表的实体类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name();

}
