/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: ViewUtils.inject passes an AdapterView.OnItemClickListener that calls the
 * annotated method to the setOnItemClickListener method of each of these views (an AdapterView
 * or a wrapper such as a pull-to-refresh list that has such a method).
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	/** View ids. */
	int[] value();
}
