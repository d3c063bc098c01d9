/*
 * Carries the Channel that setEventHandler stores and that deliver later sends each shared file
 * through.
 */
package md.myne.shareintent;

import app.tauri.annotation.InvokeArg;
import app.tauri.plugin.Channel;

@InvokeArg
public final class SetEventHandlerArgs {
  public Channel handler;

  public final Channel getHandler() {
    return this.handler;
  }

  public final void setHandler(Channel handler) {
    this.handler = handler;
  }
}
