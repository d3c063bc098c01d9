/*
 * Payload of render: the HTML to print, the title passed to the print adapter, the output file
 * path, and a generation compared with the last cancel's; an unset generation is 0.
 */
package md.myne.pdfexport;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class RenderArgs {
	public String html;
	public String title;
	public String path;
	private long generation;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getGeneration() {
		return generation;
	}

	public void setGeneration(long generation) {
		this.generation = generation;
	}
}
