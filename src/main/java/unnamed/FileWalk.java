/*
 * A walk over a file tree, top-down: the root first, each folder before what it holds.
 */
package unnamed;

import java.io.File;

import kotlin.io.FileTreeWalk;
import kotlin.io.FilesKt;

public final class FileWalk {
  final FileTreeWalk tree;

  public FileWalk(File root) {
    tree = FilesKt.walkTopDown(root);
  }
}
