/*
 * Carries the enabled flag that setSecure parses from the command's arguments.
 */
package md.myne.screenguard;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SetSecureArgs {
  private boolean enabled;

  public final boolean getEnabled() {
    return enabled;
  }

  public final void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }
}
