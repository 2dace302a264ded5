/*
 * Marker without members for types and methods; SOURCE retention hides it from reflection at run
 * time.
 */
package com.eltevan.brick.views.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
public @interface ATagSkipInheritance {

}
