/*
 * A print layout callback that hands each outcome to a function. It lives in android.print
 * because LayoutResultCallback can only be subclassed from this package.
 */
package android.print;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LayoutResultForwarder extends PrintDocumentAdapter.LayoutResultCallback {
  private final Function2<PrintDocumentInfo, Boolean, Unit> finished;
  private final Function1<CharSequence, Unit> failed;
  private final Function0<Unit> cancelled;

  public LayoutResultForwarder(Function2<PrintDocumentInfo, Boolean, Unit> finished,
      Function1<CharSequence, Unit> failed, Function0<Unit> cancelled) {
    this.finished = finished;
    this.failed = failed;
    this.cancelled = cancelled;
  }

  @Override
  public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
    finished.invoke(info, changed);
  }

  @Override
  public void onLayoutFailed(CharSequence error) {
    failed.invoke(error);
  }

  @Override
  public void onLayoutCancelled() {
    cancelled.invoke();
  }
}
