/*
 * Empty argument type that readText parses; reading takes no inputs.
 */
package md.myne.mobile.sensitiveclipboard;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ReadArgs {
}
