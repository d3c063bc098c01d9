/*
 * Routes a message through RenderJob: mode 0 sends it to validate and every other mode to abort,
 * and that step's return value becomes the result of d.
 */
package md.myne.pdfexport;

import md.myne.pdfexport.PdfExportPlugin.RenderJob;

import unnamed.cj;

/*  Passes a message to the render-job step selected by mode.  */
public final class JobTextFunction implements cj {
  public final int mode;
  public final RenderJob job;
  public JobTextFunction(RenderJob job, int mode) {
    this.mode = mode;
    this.job = job;
  }
  /**
   * The message is cast to CharSequence, so a non-text argument throws ClassCastException before
   * either step runs.
   */
  @Override public final Object d(Object message) {
    switch (mode) {
      case 0: return RenderJob.validate(job, (CharSequence) message);
      default: return RenderJob.abort(job, (CharSequence) message);
    }
  }
}
