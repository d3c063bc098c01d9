/*
 * Binds a render job to a print adapter. When d receives the selected ranges as a PageRange array,
 * it hands them with both objects to RenderJob.chooseRanges and returns that result.
 */
package md.myne.pdfexport;

import md.myne.pdfexport.PdfExportPlugin.RenderJob;

import unnamed.cj;

/*  Passes the chosen page ranges to the render job.  */
public final class PageRangeFunction implements cj {
  public final RenderJob job;
  public final android.print.PrintDocumentAdapter adapter;
  public PageRangeFunction(RenderJob job, android.print.PrintDocumentAdapter adapter) {
    this.job = job;
    this.adapter = adapter;
  }
  @Override public final Object d(Object ranges) {
    return RenderJob.chooseRanges(job, adapter, (android.print.PageRange[]) ranges);
  }
}
