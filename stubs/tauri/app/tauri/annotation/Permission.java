/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** A group of Android permissions that a plugin asks for under one alias. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
  String[] strings() default {};

  String alias() default "";
}
