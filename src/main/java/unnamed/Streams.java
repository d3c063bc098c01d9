/*
 * Copies one stream into another.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

/**
 * Copies an input stream's remaining bytes into an output stream.
 */
public final class Streams {
  private Streams() { }

  public static long copy(InputStream input, OutputStream output) throws IOException {
    // Reads through an 8192-byte buffer and returns the number of bytes copied.
    return ByteStreamsKt.copyTo(input, output, 8192);
  }
}
