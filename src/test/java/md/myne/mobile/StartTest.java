/*
 * Checks the app's start: the launcher intent must open MainActivity, and a session on it replays
 * every non-comment line of the example command file. Each command must get exactly one answer,
 * and each answer must name that command's plugin and method; two answers are also pinned to exact
 * text.
 */
package md.myne.mobile;

import static md.myne.example.CommandFileExample.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import md.myne.example.CommandFileExample.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void theLauncherStartsMainActivityAndEveryExampleCommandIsAnsweredByItsPlugin() throws Exception {
    Intent launch = launcherIntent();
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    Session session = new Session(launch);
    // Lines starting with # are comments in the file and are not sent.
    List<String> commands = Files.readAllLines(Path.of("stubs/example/commands.txt")).stream()
        .filter(line -> !line.startsWith("#")).collect(Collectors.toList());
    for (String command : commands) {
      session.run(command);
      String[] words = command.split(" ");
      // A command's first two words are its plugin and method, and its answer repeats them before
      // the outcome.
      assertTrue(session.last().startsWith(words[0] + " " + words[1] + " "));
    }
    assertEquals(commands.size(), session.out.size());
    assertEquals("reminders schedule rejected lateinit property id has not been initialized", session.out.get(2));
    assertEquals("reminders listPending resolved {\"pending\":[{\"id\":\"dentist\",\"at\":\"2090-05-04T09:30\",\"label\":\"Dentist\"}]}",
        session.out.get(4));
  }
}
