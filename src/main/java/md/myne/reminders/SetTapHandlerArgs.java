/*
 * Wraps the Channel that setTapHandler stores for tap events.
 */
package md.myne.reminders;

import app.tauri.annotation.InvokeArg;
import app.tauri.plugin.Channel;

import unnamed.RuntimeChecks;

/// Arguments of setTapHandler: the channel that receives notification tap events
@InvokeArg
public final class SetTapHandlerArgs {

    public Channel handler;

    /**
     * A missing handler fails through RuntimeChecks.throwUninitialized instead of returning null.
     */
    public Channel getHandler() {
        Channel c = handler;
        if (c != null) return c;
        RuntimeChecks.throwUninitialized("handler");
        throw null;
    }

    public void setHandler(Channel c) {
        c.getClass();
        handler = c;
    }
}
