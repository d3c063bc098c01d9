/*
 * Exports a file or a directory tree to a document the user chooses. saveFile opens the
 * CREATE_DOCUMENT picker with the requested MIME type and name. onCreateDocument then either
 * reports a cancellation or starts a thread that copies the source directly or, when zips is set,
 * through writeZip, which first builds a temp archive in the cache. Every path answers with an
 * object built by outcome. Temp archives share a name pattern with deleteExportArchives, which
 * removes any that are left in the cache when the plugin loads.
 */
package md.myne.savefile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.ActivityOutcome;
import unnamed.CloseHelper;
import unnamed.ConstructorMarker;
import unnamed.FileWalk;
import unnamed.FileWalkIterator;
import unnamed.IndexedRunnable;
import unnamed.RuntimeChecks;
import unnamed.Streams;
import unnamed.TextHelper;

/// Saves a file, or a zip of a directory, to a document the user picks through the Storage
/// Access Framework. The copy runs on a background thread once the picker returns.
@TauriPlugin
public final class SaveFilePlugin extends Plugin {

    @Deprecated public static final int COPY_BUF_LEN = 64 * 1024;
    private static final Companion Companion = new Companion(null);
    private final Activity activity;

    /**
     * Prefix and suffix of the temp archives; deleteExportArchives matches files on both, so
     * changing either leaves archives made under the old names in the cache.
     */
    @Deprecated public static final String ARCHIVE_PREFIX = "myne-export";
    @Deprecated public static final String ARCHIVE_SUFFIX = ".zip";

    public static final class Companion {
        private Companion() {}
        public Companion(ConstructorMarker marker) { this(); }
    }

    /**
     * Public entry point to the cleanup, taking the plugin as an explicit argument.
     */
    public static void clearExportArchives(SaveFilePlugin plugin) {
        deleteExportArchives(plugin);
    }

    public SaveFilePlugin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /// Clears export archives left over in the cache, off the main thread.
    @Override
    public void load(WebView webView) {
        super.load(webView);
        new Thread(new IndexedRunnable(6, this)).start();
    }

    /// Deletes the export archives left in the cache directory; failures are ignored.
    private static void deleteExportArchives(SaveFilePlugin plugin) {
        // Any exception is swallowed, so this cleanup never reports an error.
        try {
            // listFiles returns null when the cache directory cannot be listed, and then nothing
            // is deleted.
            File[] files = plugin.activity.getCacheDir().listFiles();
            if (files != null) {
                // Matches are collected before anything is deleted, so the listing finishes before
                // files are removed; myne-export123.zip qualifies, while myne-export123.tmp does
                // not.
                ArrayList<File> stale = new ArrayList<>();
                for (File file : files) {
                    String name = file.getName();
                    if (name.startsWith(ARCHIVE_PREFIX)) {
                        if (name.endsWith(ARCHIVE_SUFFIX)) {
                            stale.add(file);
                        }
                    }
                }
                for (File file : stale) {
                    file.delete();
                }
            }
        } catch (Exception ignored) {}
    }

    /// Zips the tree under `source` into a temp file in the cache, then copies that archive to
    /// `destination`. The temp file is always deleted.
    private void writeZip(File source, Uri destination) throws IOException, IllegalAccessException, InvocationTargetException {
        // createTempFile puts a unique part between the prefix and the suffix, so concurrent
        // exports get distinct files and any leftovers match the cleanup pattern.
        File temp = File.createTempFile(ARCHIVE_PREFIX, ARCHIVE_SUFFIX, activity.getCacheDir());
        try {
            BufferedOutputStream buffered = new BufferedOutputStream(new FileOutputStream(temp), 8192);
            final ZipOutputStream archive = new ZipOutputStream(buffered);
            try {
                // entry names are relative to the source directory
                String sourceRoot = source.getAbsolutePath();
                FileWalkIterator entries = new FileWalkIterator(new FileWalk(source));
                while (entries.hasNext()) {
                    File entry = entries.next();
                    // The walk's root is skipped if it is returned, because its relative name
                    // would be empty.
                    if (!RuntimeChecks.areEqual(entry, source)) {
                        String absolute = entry.getAbsolutePath();
                        // For source /cache/x and entry /cache/x/a/b.txt, removing the root gives
                        // /a/b.txt, and removing the separator then gives a/b.txt.
                        String withoutPrefix = TextHelper.removePrefix(absolute, sourceRoot);
                        String archiveName = TextHelper.removePrefix(withoutPrefix, File.separator);
                        if (entry.isDirectory()) {
                            // The trailing slash marks a directory entry, so empty directories
                            // survive in the archive; such an entry has no data, hence the
                            // immediate closeEntry.
                            String dirName = archiveName + "/";
                            ZipEntry dirEntry = new ZipEntry(dirName);
                            archive.putNextEntry(dirEntry);
                            archive.closeEntry();
                        } else {
                            archive.putNextEntry(new ZipEntry(archiveName));
                            // Each file's input stream is closed on both success and failure,
                            // before its entry is closed.
                            FileInputStream input = new FileInputStream(entry);
                            try {
                                Streams.copy(input, archive);
                            } catch (Throwable th) {
                                CloseHelper.closeFinally(input, th);
                                throw th;
                            }
                            input.close();
                            archive.closeEntry();
                        }
                    }
                }
            } catch (Throwable th) {
                // On failure the archive goes to CloseHelper.closeFinally together with the error,
                // which is then rethrown so the finally still deletes temp.
                CloseHelper.closeFinally(archive, th);
                throw th;
            }
            // the archive must be closed before it is read back, so that it is complete
            archive.close();
            // The destination is opened only after the archive is complete, so a failure while
            // zipping never writes to the chosen document.
            OutputStream outputStream = activity.getContentResolver().openOutputStream(destination);
            if (outputStream == null) {
                throw new IOException("the chosen document has no output stream");
            }
            try {
                FileInputStream input = new FileInputStream(temp);
                try {
                    Streams.copy(input, outputStream);
                } catch (Throwable th) {
                    CloseHelper.closeFinally(input, th);
                    throw th;
                }
                input.close();
            } catch (Throwable th) {
                CloseHelper.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
        } finally {
            // Runs on both success and failure; if the delete fails, the file still matches the
            // pattern that deleteExportArchives removes on the next load.
            temp.delete();
        }
    }

    /// Compose the `"saved / cancelled / error"` answer
    private JSObject outcome(boolean saved, boolean cancelled, String error) {
        // A cancel yields {saved:false, cancelled:true}, and a failure yields {saved:false,
        // cancelled:false, error:"IOException"}; error is present only when it is non-null.
        JSObject response = new JSObject();
        response.put("saved", saved);
        response.put("cancelled", cancelled);
        if (error != null) response.put("error", error);
        return response;
    }

    /// Opens the document picker; the result arrives in `onCreateDocument`.
    @Command
    public void saveFile(Invoke invoke) {
        SaveFileArgs args = invoke.parseArgs(SaveFileArgs.class);
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        // The picker receives only the MIME type and the suggested name; the source path is not
        // read until the result arrives.
        intent.setType(args.getMime());
        intent.putExtra("android.intent.extra.TITLE", args.getSuggestedName());
        // The callback is looked up by the name onCreateDocument, so this string and the method
        // name must change together.
        startActivityForResult(invoke, intent, "onCreateDocument");
    }

    @ActivityCallback
    public void onCreateDocument(Invoke invoke, ActivityOutcome result) {
        // The arguments are rebuilt from the original invocation, because this callback receives
        // only the Invoke and the activity outcome.
        SaveFileArgs args = invoke.parseArgs(SaveFileArgs.class);
        Intent data = result.data;
        Uri uri = data != null ? data.getData() : null;

        // anything but RESULT_OK, or no document, counts as cancelled
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            // The copy runs on its own thread so that file and zip I/O stay off the thread that
            // delivered the picker result; the thread answers the call when it finishes.
            new Thread(() -> {
                try {
                    File source = new File(args.getPath());
                    // With zips false, path is copied as a single file; with zips true, it is the
                    // root directory handed to writeZip.
                    if (args.getZips()) {
                        writeZip(source, uri);
                    } else {
                        OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
                        if (outputStream == null) {
                            throw new IOException("the chosen document has no output stream");
                        }
                        try {
                            FileInputStream input = new FileInputStream(source);
                            try {
                                Streams.copy(input, outputStream);
                            } catch (Throwable th) {
                                CloseHelper.closeFinally(input, th);
                                throw th;
                            }
                            input.close();
                        } catch (Throwable th) {
                            CloseHelper.closeFinally(outputStream, th);
                            throw th;
                        }
                        outputStream.close();
                    }
                    invoke.resolve(outcome(true, false, null));
                } catch (Exception e) {
                    invoke.resolve(outcome(false, false, e.getClass().getSimpleName()));
                }
            }).start();
            return;
        }
        // Reached when the picker did not return RESULT_OK or returned no document URI.
        invoke.resolve(outcome(false, true, null));
    }
}
