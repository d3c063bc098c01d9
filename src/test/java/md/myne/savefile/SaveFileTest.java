/*
 * Tests the save-file plugin's saveFile command. The command opens a create-document picker, and
 * the test answers it with a content URI whose output goes to an in-memory buffer, then checks the
 * bytes written there. The tests cover a plain copy, a zipped folder tree, a cancelled picker, and
 * the removal of leftover export archives when the plugin loads.
 */
package md.myne.savefile;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import md.myne.example.CommandFileExample.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Session session = new Session(launcherIntent());
  /**
   * The document URI that the picker's answer carries; writes to it land in the buffer below.
   */
  private final Uri chosen = Uri.parse("content://md.myne.test.documents/1");
  private final ByteArrayOutputStream document = new ByteArrayOutputStream();

  /*  saves path through the picker, which answers with the result code and the chosen document.  */
  private void save(File path, boolean zips, int resultCode) {
    // zips asks for the path to be sent as a zip archive instead of copied as it is.
    session.run("savefile saveFile {\"path\":\"" + path + "\",\"mime\":\"application/zip\",\"suggestedName\":\"notes.zip\",\"zips\":" + zips + "}");
    Intent picker = shadowOf(session.activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
    assertEquals("application/zip", picker.getType());
    assertEquals("notes.zip", picker.getStringExtra(Intent.EXTRA_TITLE));
    // Registered before the result is delivered, so the write that follows the result finds the
    // stream.
    shadowOf(session.activity.getContentResolver()).registerOutputStream(chosen, document);
    // The picker's result is delivered inside session.step, with the chosen document as its data.
    session.step(() -> shadowOf(session.activity).receiveResult(picker, resultCode, new Intent().setData(chosen)));
  }

  @Test
  public void aChosenDocumentGetsACopyOfTheFile() throws Exception {
    File file = folder.newFile("note.txt");
    Files.writeString(file.toPath(), "hello");
    save(file, false, Activity.RESULT_OK);
    assertEquals("savefile saveFile resolved {\"saved\":true,\"cancelled\":false}", session.last());
    assertEquals("hello", document.toString());
  }

  @Test
  public void aZippedSaveHoldsTheTreeUnderRelativeNamesAndLeavesNoTempArchive() throws Exception {
    File root = folder.newFolder("notes");
    Files.writeString(new File(root, "a.txt").toPath(), "A");
    new File(root, "sub").mkdir();
    Files.writeString(new File(root, "sub/b.txt").toPath(), "B");
    new File(root, "empty").mkdir();
    save(root, true, Activity.RESULT_OK);
    assertEquals("savefile saveFile resolved {\"saved\":true,\"cancelled\":false}", session.last());
    List<String> entries = new ArrayList<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(document.toByteArray()))) {
      // Each entry's name is paired with its content; folder entries have empty content.
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        entries.add(entry.getName() + "=" + new String(zip.readAllBytes()));
      }
    }
    // Sorted because the test does not fix the order in which entries are written.
    entries.sort(null);
    // Names are relative to the chosen folder, folder names end in a slash, and the empty folder
    // still gets an entry.
    assertEquals(List.of("a.txt=A", "empty/=", "sub/=", "sub/b.txt=B"), entries);
    // The temporary archive built in the cache directory is gone once the save is answered.
    assertArrayEquals(new String[0], session.activity.getCacheDir().list());
  }

  @Test
  public void aCancelledPickerAnswersCancelled() throws Exception {
    save(folder.newFile("note.txt"), false, Activity.RESULT_CANCELED);
    assertEquals("savefile saveFile resolved {\"saved\":false,\"cancelled\":true}", session.last());
  }

  @Test
  public void loadDeletesOnlyLeftoverExportArchives() throws Exception {
    File cache = session.activity.getCacheDir();
    // Only the first name has both the export prefix and the .zip suffix; each of the others lacks
    // one of them.
    for (String name : new String[] {"myne-export123.zip", "myne-export123.tmp", "other.zip"}) {
      new File(cache, name).createNewFile();
    }
    // A fresh session loads the plugin again, which clears the leftover archives.
    new Session(launcherIntent());
    List<String> left = new ArrayList<>(List.of(cache.list()));
    left.sort(null);
    assertEquals(List.of("myne-export123.tmp", "other.zip"), left);
  }
}
