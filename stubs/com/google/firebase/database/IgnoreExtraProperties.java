// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties. The in-memory class mapper
// always skips stored keys a model has no property for, so the mark only documents that.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
