/*
 * Carries the id argument of a cancel request. Reading the id before it is set calls
 * RuntimeChecks.throwUninitialized with the field name and then throws instead of returning null.
 */
package md.myne.reminders;

import app.tauri.annotation.InvokeArg;

import unnamed.RuntimeChecks;

@InvokeArg
public final class CancelArgs {
  /*  reminder identifier to cancel.  */
  public String id;

  public final String getId() {
    String str = id;
    if (str != null) {
      return str;
    }
    RuntimeChecks.throwUninitialized("id");
    throw null;
  }

  public final void setId(String str) {
    id = str;
  }
}
