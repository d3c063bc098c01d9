/*
 * Drives the shareintent plugin through a Session, which starts MainActivity with a chosen intent,
 * loads the plugins and appends each answer and channel event to session.out in the order they
 * arrive. A share comes either in the launching intent, read through the Shared provider
 * registered under a test authority, or later through the controller's newIntent. The expected
 * lists fix when an event goes out relative to a setEventHandler answer, which files are skipped,
 * and how the name, type and Base64 bytes are reported. The last test reads the device key from
 * the answer's JSON.
 */
package md.myne.shareintent;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import md.myne.example.CommandFileExample.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareIntentTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /*  a sharing app's provider: files under their display name "notes.txt", typed text/plain.  */
  public static class Shared extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "text/plain"; }
    /**
     * Uri, columns and filter are ignored: every query gives one row named notes.txt, so that
     * name, not the temp file's, reaches the event.
     */
    @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
      cursor.addRow(new Object[] {"notes.txt"});
      return cursor;
    }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
      // The Uri's path is the temp file's absolute path, because the test builds the Uri as the
      // authority followed by that path.
      return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
  }

  /**
   * A new file in the per-test temporary folder holding the text; an empty text gives an empty
   * file.
   */
  private File file(String name, String text) throws Exception {
    File file = folder.newFile(name);
    Files.writeString(file.toPath(), text);
    return file;
  }

  @Test
  public void aShareThatLaunchedTheAppReachesTheEventHandler() throws Exception {
    Robolectric.setupContentProvider(Shared.class, "md.myne.test.shared");
    Uri uri = Uri.parse("content://md.myne.test.shared" + file("a", "hello").getPath());
    // The share is already in the launching intent, so it exists before any handler has been set.
    Session session = new Session(launcherIntent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri));
    session.run("shareintent setEventHandler {\"handler\":3}");
    session.run("shareintent setEventHandler {\"handler\":4}");
    // The event follows the first handler's answer and the second handler gets none, so a waiting
    // share is sent once; "aGVsbG8=" is the Base64 of the five bytes of "hello".
    assertEquals(List.of("shareintent setEventHandler resolved {}",
        "channel 3 {\"filename\":\"notes.txt\",\"mime\":\"text\\/plain\",\"dataB64\":\"aGVsbG8=\"}",
        "shareintent setEventHandler resolved {}"), session.out);
  }

  @Test
  public void aLaterMultipleShareSendsOneEventPerReadableNonEmptyFileUpTo48MiB() throws Exception {
    Session session = new Session(launcherIntent());
    session.run("shareintent setEventHandler {\"handler\":3}");
    File big = folder.newFile("big.bin");
    try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
      // 48 × 1024 × 1024 + 1 = 50,331,649 bytes, one byte over the 48 MiB limit the test name
      // states.
      out.setLength(48L * 1024 * 1024 + 1);
    }
    ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.fromFile(file("note.md", "hi")), Uri.fromFile(file("b", "yo")),
        Uri.fromFile(file("empty.txt", "")), Uri.fromFile(big), Uri.fromFile(new File(folder.getRoot(), "gone"))));
    // newIntent reaches the running activity, which hands the intent to the plugin manager, unlike
    // the first test, where the share came in at launch.
    session.step(() -> session.controller.newIntent(
        new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)));
    // Of the five URIs only the two non-empty readable files give events, in list order; the empty
    // file, the oversized file and the missing "gone" file give none.
    assertEquals(List.of("shareintent setEventHandler resolved {}",
        "channel 3 {\"filename\":\"note.md\",\"mime\":\"application\\/octet-stream\",\"dataB64\":\"aGk=\"}",
        "channel 3 {\"filename\":\"b\",\"mime\":\"application\\/octet-stream\",\"dataB64\":\"eW8=\"}"), session.out);
  }

  @Test
  public void theDeviceKeyIs32BytesAndTheSameOnEveryCall() throws Exception {
    Session session = new Session(launcherIntent());
    session.run("shareintent getOrCreateDeviceKey");
    String first = session.last();
    // The answer line reads "shareintent getOrCreateDeviceKey resolved {...}", so the JSON starts
    // at the first brace.
    JSONArray key = new JSONObject(first.substring(first.indexOf('{'))).getJSONArray("key");
    assertEquals(32, key.length());
    // Each element must fit in an unsigned byte, 0 to 255.
    for (int i = 0; i < 32; i++) assertTrue(key.getInt(i) >= 0 && key.getInt(i) <= 255);
    session.run("shareintent getOrCreateDeviceKey");
    // The whole answer line must be identical, so the second call returns the stored key rather
    // than making a new one.
    assertEquals(first, session.last());
  }
}
