/*
 * Annotates an entity field with its column name and SQL type, plus an optional length that
 * defaults to 0; it is kept at runtime so reflection can read it.
 */
package com.velronor.d8tv.mobile.db.animation;

import com.velronor.d8tv.mobile.db.ColunmType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体属性注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    String name();
    ColunmType type();
    int length() default 0;
}
