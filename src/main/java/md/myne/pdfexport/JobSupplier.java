/*
 * Yields a RenderJob timing value on each call to a: mode 0 returns nanos(job) and any other mode
 * returns elapsed(job). Nothing is cached between calls.
 */
package md.myne.pdfexport;

import md.myne.pdfexport.PdfExportPlugin.RenderJob;

import unnamed.ri;

/*  Supplies the render-job value selected by mode.  */
public final class JobSupplier implements ri {
  public final int mode;
  public final RenderJob job;
  public JobSupplier(RenderJob job, int mode) {
    this.mode = mode;
    this.job = job;
  }
  @Override public final Object a() {
    switch (mode) {
      case 0: return RenderJob.nanos(job);
      default: return RenderJob.elapsed(job);
    }
  }
}
