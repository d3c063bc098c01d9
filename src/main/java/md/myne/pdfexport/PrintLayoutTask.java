/*
 * Holds the print adapter, output descriptor, cancellation signal and render job captured at
 * construction. When its c callback is invoked with a document info and a changed flag, it
 * forwards all six values to RenderJob.layoutFinished and returns whatever that call returns.
 */
package md.myne.pdfexport;

import android.print.PrintDocumentInfo;

import md.myne.pdfexport.PdfExportPlugin.RenderJob;

import unnamed.gj;

/*  Layout callback that hands the laid-out document to the render job.  */
public final class PrintLayoutTask implements gj {
  /*  print adapter being driven.  */
  public final android.print.PrintDocumentAdapter adapter;
  /*  output descriptor for the PDF.  */
  public final android.os.ParcelFileDescriptor descriptor;
  /*  platform cancellation signal.  */
  public final android.os.CancellationSignal cancelSignal;
  /*  owning render job.  */
  public final RenderJob job;
  public PrintLayoutTask(android.print.PrintDocumentAdapter adapter,
      android.os.ParcelFileDescriptor descriptor,
      android.os.CancellationSignal cancelSignal, RenderJob job) {
    this.adapter = adapter;
    this.descriptor = descriptor;
    this.cancelSignal = cancelSignal;
    this.job = job;
  }
  /**
   * Both arguments are cast without checks, so a caller passing anything other than a
   * PrintDocumentInfo and a Boolean gets a ClassCastException.
   */
  @Override public final Object c(Object document, Object changed) {
    return RenderJob.layoutFinished(adapter, descriptor, cancelSignal, job,
        (PrintDocumentInfo) document, (Boolean) changed);
  }
}
