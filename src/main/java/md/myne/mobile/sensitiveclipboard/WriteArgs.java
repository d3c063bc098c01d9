/*
 * Arguments for writeText: the text to copy, its tier, and the delay in seconds before a secret
 * clip is cleared. Fields left unset keep their initializers, which give a secret tier with a
 * 30-second clear.
 */
package md.myne.mobile.sensitiveclipboard;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class WriteArgs {
	private String value = "";
	private String sensitivity = "secret";
	private int expireAfterSecs = 30;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(String sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getExpireAfterSecs() {
		return expireAfterSecs;
	}

	public void setExpireAfterSecs(int expireAfterSecs) {
		this.expireAfterSecs = expireAfterSecs;
	}
}
