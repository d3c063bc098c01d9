/*
 * Goes through the files of a FileWalk in its order.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;

public final class FileWalkIterator implements Iterator<File> {
  private final Iterator<File> files;

  public FileWalkIterator(FileWalk walk) {
    files = walk.tree.iterator();
  }

  @Override
  public boolean hasNext() {
    return files.hasNext();
  }

  @Override
  public File next() {
    return files.next();
  }
}
