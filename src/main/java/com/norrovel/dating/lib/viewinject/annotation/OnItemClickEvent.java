package com.norrovel.dating.lib.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Calls the annotated method on an item click in any of the AdapterViews with these id names.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClickEvent {
    /**
     * Parameters are filled in order (parent, view, position, id), as many as the method declares.
     */
    String[] ids();
}
