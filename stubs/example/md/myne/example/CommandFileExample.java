/*
 * The README's example, standing in for the Tauri core and the web front end around the app: under
 * Robolectric (so it runs as a JUnit class, left out of the default test run) it starts
 * MainActivity with the launcher intent, loads the six plugins into the host as the core does,
 * then runs the commands of the file that -Dcommands names, one a line as `plugin command {json}`,
 * and prints each answer and channel event.
 */
package md.myne.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.tauri.plugin.Frontend;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.PluginManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import md.myne.mobile.MainActivity;
import md.myne.mobile.sensitiveclipboard.SensitiveClipboardPlugin;
import md.myne.pdfexport.PdfExportPlugin;
import md.myne.reminders.RemindersPlugin;
import md.myne.savefile.SaveFilePlugin;
import md.myne.screenguard.ScreenGuardPlugin;
import md.myne.shareintent.ShareIntentPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommandFileExample {
  @Test
  public void run() throws Exception {
    Session session = new Session(launcherIntent());
    for (String line : Files.readAllLines(Path.of(System.getProperty("commands")))) {
      if (line.isBlank() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      int printed = session.out.size();
      session.run(line);
      session.out.subList(printed, session.out.size()).forEach(System.out::println);
    }
  }

  public static Intent launcherIntent() {
    Context context = RuntimeEnvironment.getApplication();
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }

  /*  The app as the host starts it, and the front end's side: what it sent and what came back.  */
  public static final class Session implements Frontend {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final List<String> out = Collections.synchronizedList(new ArrayList<>());

    public Session(Intent launch) {
      Set<Thread> before = Thread.getAllStackTraces().keySet();
      controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
      activity = controller.get();
      PluginManager plugins = activity.getPluginManager();
      plugins.load("reminders", new RemindersPlugin(activity));
      plugins.load("shareintent", new ShareIntentPlugin(activity));
      plugins.load("pdfexport", new PdfExportPlugin(activity));
      plugins.load("savefile", new SaveFilePlugin(activity));
      plugins.load("screenguard", new ScreenGuardPlugin(activity));
      plugins.load("sensitiveclipboard", new SensitiveClipboardPlugin(activity));
      settle(before);
    }

    /*  runs `plugin command {json}` and waits until the main looper and new threads are done.  */
    public void run(String line) {
      step(() -> send(line));
    }

    /*  sends `plugin command {json}` and returns at once.  */
    public void send(String line) {
      String[] words = line.trim().split("\\s+", 3);
      activity.getPluginManager().run(words[0], words[1], words.length > 2 ? words[2] : "{}", this);
    }

    /*  does the action, then waits until the main looper and the threads it started are done.  */
    public void step(Runnable action) {
      Set<Thread> before = Thread.getAllStackTraces().keySet();
      action.run();
      settle(before);
    }

    /*  the last line that came back.  */
    public String last() {
      return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    private static void settle(Set<Thread> before) {
      long deadline = System.nanoTime() + 60_000_000_000L;
      while (true) {
        // Work that a thread posts to the main looper runs here, so that the thread can end.
        shadowOf(Looper.getMainLooper()).idle();
        Thread running = Thread.getAllStackTraces().keySet().stream()
            .filter(thread -> !before.contains(thread) && thread.isAlive() && runsAppCode(thread))
            .findFirst().orElse(null);
        if (running == null || System.nanoTime() > deadline) return;
        try {
          running.join(10);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }

    /*  a thread just started, or one in the app's code; the platform's idle workers are not.  */
    private static boolean runsAppCode(Thread thread) {
      StackTraceElement[] frames = thread.getStackTrace();
      return frames.length == 0
          || Arrays.stream(frames).anyMatch(frame -> frame.getClassName().startsWith("md.myne."));
    }

    @Override
    public void resolved(String plugin, String command, JSObject data) {
      out.add(plugin + " " + command + " resolved " + data);
    }

    @Override
    public void rejected(String plugin, String command, String message) {
      out.add(plugin + " " + command + " rejected " + message);
    }

    @Override
    public void event(long channel, JSObject data) {
      out.add("channel " + channel + " " + data);
    }
  }
}
