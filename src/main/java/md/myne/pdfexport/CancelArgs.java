/*
 * Payload of cancel: the generation below which render requests are refused.
 */
package md.myne.pdfexport;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class CancelArgs {
	private long generation;

	public long getGeneration() {
		return generation;
	}

	public void setGeneration(long generation) {
		this.generation = generation;
	}
}
