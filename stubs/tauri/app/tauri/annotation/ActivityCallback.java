/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A plugin method called with the Invoke and the result of an activity started for one. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActivityCallback {
}
