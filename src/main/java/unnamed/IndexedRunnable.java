/*
 * A background task chosen by its index; index 6 clears a SaveFilePlugin's leftover export
 * archives.
 */
package unnamed;

import md.myne.savefile.SaveFilePlugin;

public final class IndexedRunnable implements Runnable {
  private final int index;
  private final Object target;

  public IndexedRunnable(int index, Object target) {
    this.index = index;
    this.target = target;
  }

  @Override
  public void run() {
    if (index == 6) SaveFilePlugin.clearExportArchives((SaveFilePlugin) target);
  }
}
