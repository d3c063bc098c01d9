/*
 * A print write callback that hands each outcome to a function. It lives in android.print
 * because WriteResultCallback can only be subclassed from this package.
 */
package android.print;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class WriteResultForwarder extends PrintDocumentAdapter.WriteResultCallback {
  private final Function1<PageRange[], Unit> finished;
  private final Function1<CharSequence, Unit> failed;
  private final Function0<Unit> cancelled;

  public WriteResultForwarder(Function1<PageRange[], Unit> finished,
      Function1<CharSequence, Unit> failed, Function0<Unit> cancelled) {
    this.finished = finished;
    this.failed = failed;
    this.cancelled = cancelled;
  }

  @Override
  public void onWriteFinished(PageRange[] pages) {
    finished.invoke(pages);
  }

  @Override
  public void onWriteFailed(CharSequence error) {
    failed.invoke(error);
  }

  @Override
  public void onWriteCancelled() {
    cancelled.invoke();
  }
}
