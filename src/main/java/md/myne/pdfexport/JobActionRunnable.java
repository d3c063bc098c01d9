/*
 * Dispatches one RenderJob step on run: mode 0 stages, 1 starts and 2 restages, while any other
 * value, negative included, falls through to tryExport.
 */
package md.myne.pdfexport;

import md.myne.pdfexport.PdfExportPlugin.RenderJob;

/*  Runs the render-job step selected by mode.  */
public final class JobActionRunnable implements Runnable {
  public final int mode;
  public final RenderJob job;
  public JobActionRunnable(RenderJob job, int mode) {
    this.mode = mode;
    this.job = job;
  }
  @Override public final void run() {
    switch (mode) {
      case 0: RenderJob.stage(job); break;
      case 1: RenderJob.start(job); break;
      case 2: RenderJob.restage(job); break;
      default: RenderJob.tryExport(job); break;
    }
  }
}
