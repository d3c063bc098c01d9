/*
 * Turns files shared into the app into events for the frontend, and supplies a persistent 32-byte
 * key. The launch intent (setEventHandler) and later intents (onNewIntent) go to handleIntent.
 * handleIntent collects stream URIs and passes each one to deliver on a background thread. deliver
 * reads the file up to a size cap, looks up its type and name, and sends it through the Channel
 * stored by setEventHandler. getOrCreateDeviceKey returns the key from getOrCreateDataKey, which
 * unwraps or creates it with a wrapping key that getOrCreateWrappingKey fetches or generates in
 * the Android Keystore.
 */
package md.myne.shareintent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Channel;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;

import unnamed.ArrayOps;
import unnamed.CloseHelper;
import unnamed.EmptyItemList;
import unnamed.ListFactory;
import unnamed.StringChecks;

// Receives files shared to the app (ACTION_SEND / ACTION_SEND_MULTIPLE) and
// forwards them to the frontend over a Channel; also hands out a device key
// that is stored wrapped by an Android Keystore key.
@TauriPlugin
public final class ShareIntentPlugin extends Plugin {
   private final Activity activity;
   /**
    * Set only by setEventHandler. Files delivered while it is null are still read, but their
    * events are dropped.
    */
   private Channel channel;
   /**
    * readCapped compares against MAX_SHARE_BYTES, but the other methods write these values as
    * literals, so changing a constant here does not change their behaviour.
    */
   @Deprecated
   public static final String PREFS_NAME = "md.myne.shareimport";
   @Deprecated
   public static final String PREF_WRAPPED_KEY = "device-wrap-key";
   @Deprecated
   public static final int DEVICE_KEY_LEN = 32;
   @Deprecated
   public static final String KEY_ALIAS = "md.myne.shareimport.wrap";
   @Deprecated
   public static final String ANDROID_KEYSTORE = "AndroidKeyStore";
   @Deprecated
   public static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
   @Deprecated
   public static final int GCM_IV_LEN = 12;
   @Deprecated
   public static final int GCM_TAG_BITS = 128;
   /**
    * 48 MiB, which is 50,331,648 bytes.
    */
   @Deprecated
   public static final long MAX_SHARE_BYTES = 48L * 1024L * 1024L;
   @Deprecated
   public static final int COPY_BUF_LEN = 65_536;
   private static final Companion Companion = new Companion();

   public ShareIntentPlugin(Activity activity) {
      super(activity);
      this.activity = activity;
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Covers shares that arrive while the activity is already running.
      this.handleIntent(intent);
   }

   @Command
   public final void setEventHandler(Invoke invoke) {
      SetEventHandlerArgs args = invoke.parseArgs(SetEventHandlerArgs.class);
      // A later call replaces the previous channel, so only the newest one receives events.
      this.channel = args.getHandler();
      // A share that launched the app is handled once there is a channel for its events, and its
      // stream extra is then removed so a later handler does not receive it again.
      Intent launch = this.activity.getIntent();
      this.handleIntent(launch);
      if (launch != null) launch.removeExtra("android.intent.extra.STREAM");
      invoke.resolve();
   }

   @Command
   public final void getOrCreateDeviceKey(Invoke invoke) {
      try {
         byte[] keyBytes = this.getOrCreateDataKey();
         JSONArray array = new JSONArray();
         int i = 0;

         // Each signed byte is masked to the range 0..255 so the frontend gets unsigned values;
         // for example, byte -1 becomes 255.
         for(int length = keyBytes.length; i < length; ++i) {
            byte b = keyBytes[i];
            array.put(b & 255);
         }

         JSObject res = new JSObject();
         res.put("key", array);
         invoke.resolve(res);
      } catch (Exception e) {
         // The rejection text is the exception's simple class name plus its message; for example,
         // a KeyStoreException with no message becomes "KeyStoreException: keystore failure".
         StringBuilder error = (new StringBuilder()).append(e.getClass().getSimpleName()).append(": ");
         String message = e.getMessage();
         if (message == null) {
            message = "keystore failure";
         }

         invoke.reject(error.append(message).toString());
      }

   }

   private final void handleIntent(Intent intent) {
      if (intent != null) {
         List<Uri> uris = this.extractStreamUris(intent);
         if (!uris.isEmpty()) {
            // Streams are read off the UI thread; an item that fails is skipped.
            (new Thread(() -> {
               for (Uri uri : uris) {
                  try {
                     this.deliver(uri);
                  } catch (Exception e) {
                  }
               }
            })).start();
         }
      }
   }

   private final void deliver(Uri uri) throws IOException, IllegalAccessException, InvocationTargetException {
      ContentResolver resolver = this.activity.getContentResolver();
      InputStream opened = resolver.openInputStream(uri);
      // If openInputStream returns null, nothing is sent for this URI.
      if (opened != null) {
         InputStream stream = opened;
         byte[] bytes;
         try {
            bytes = this.readCapped(stream);
         } catch (Throwable e) {
            // closeFinally receives the read failure, so the stream is closed before that same
            // throwable propagates; the success path closes it with no cause.
            CloseHelper.closeFinally(stream, e);
            throw e;
         }
         CloseHelper.closeFinally(stream, null);
         // bytes is null when readCapped hit the cap, and an empty file sends no event either.
         if (bytes != null && bytes.length != 0) {
            String mime = resolver.getType(uri);
            if (mime == null) {
               mime = "application/octet-stream";
            }

            String fileName = this.displayName(resolver, uri);
            JSObject event = new JSObject();
            event.put("filename", fileName);
            event.put("mime", mime);
            // Flag 2 is Base64.NO_WRAP, which gives one unbroken string.
            event.put("dataB64", Base64.encodeToString(bytes, 2));
            // The field is read once into a local, so the null check and the send use the same
            // channel even if setEventHandler replaces it meanwhile.
            Channel channel = this.channel;
            if (channel != null) {
               channel.send(event);
            }
         }

      }
   }

   // The 32-byte device key is kept in preferences as IV || ciphertext,
   // encrypted with an AES-GCM key held in the Android Keystore.
   private final byte[] getOrCreateDataKey() throws GeneralSecurityException, IOException {
      // Mode 0 is MODE_PRIVATE.
      SharedPreferences prefs = this.activity.getSharedPreferences("md.myne.shareimport", 0);
      SecretKey kek = this.getOrCreateWrappingKey();
      String stored = prefs.getString("device-wrap-key", null);
      byte[] result;
      Cipher wrap;
      if (stored != null) {
         // The stored blob starts with a 12-byte IV, followed by the ciphertext and its 16-byte
         // tag, so a 32-byte key gives 12 + 32 + 16 = 60 bytes.
         byte[] pkg = Base64.decode(stored, 2);
         byte[] iv = ArrayOps.copyOfRange(pkg, 0, 12);
         byte[] ct = ArrayOps.copyOfRange(pkg, 12, pkg.length);
         wrap = Cipher.getInstance("AES/GCM/NoPadding");
         // Mode 2 is DECRYPT_MODE. If the tag does not verify against the current Keystore key,
         // doFinal throws and getOrCreateDeviceKey rejects.
         wrap.init(2, kek, new GCMParameterSpec(128, iv));
         byte[] unwrapped = wrap.doFinal(ct);
         result = unwrapped;
      } else {
         byte[] key = new byte[32];
         (new SecureRandom()).nextBytes(key);
         wrap = Cipher.getInstance("AES/GCM/NoPadding");
         // Mode 1 is ENCRYPT_MODE. No IV is passed, so the provider picks one, and getIV reads it
         // back so it can be stored in front of the ciphertext.
         wrap.init(1, kek);
         byte[] iv = wrap.getIV();
         byte[] wrapped = wrap.doFinal(key);
         byte[] blob = ArrayOps.concat(iv, wrapped);
         // Once this blob is saved, later calls take the unwrap branch and return the same 32
         // bytes.
         prefs.edit().putString("device-wrap-key", Base64.encodeToString(blob, 2)).apply();
         result = key;
      }

      return result;
   }

   private final SecretKey getOrCreateWrappingKey() throws IOException, InvalidAlgorithmParameterException,
         KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
         CertificateException {
      KeyStore ks = this.keystore();
      // A missing alias, or an entry that is not a secret key, leads to generating a new key under
      // the same alias.
      KeyStore.Entry entry = ks.getEntry("md.myne.shareimport.wrap", null);
      KeyStore.SecretKeyEntry secretEntry;
      if (entry instanceof KeyStore.SecretKeyEntry) {
         secretEntry = (KeyStore.SecretKeyEntry)entry;
      } else {
         secretEntry = null;
      }

      KeyStore.SecretKeyEntry existing = secretEntry;
      SecretKey key;
      if (existing != null) {
         key = existing.getSecretKey();
         return key;
      } else {
         KeyGenerator gen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
         // Purpose 3 is ENCRYPT | DECRYPT. The 256-bit AES key is limited to GCM without padding,
         // which matches the transformation in getOrCreateDataKey, and needs no user
         // authentication.
         KeyGenParameterSpec spec = (new KeyGenParameterSpec.Builder("md.myne.shareimport.wrap", 3)).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setKeySize(256).setUserAuthenticationRequired(false).build();
         gen.init(spec);
         key = gen.generateKey();
         return key;
      }
   }

   private final KeyStore keystore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
         CertificateException {
      KeyStore store = KeyStore.getInstance("AndroidKeyStore");
      // The Android Keystore must be loaded, here with null parameters, before getEntry can read
      // from it.
      store.load(null);
      return store;
   }

   private final List<Uri> extractStreamUris(Intent intent) {
      String action = intent.getAction();
      if (action != null) {
         // The hash only narrows the choice, and the equals check in each case decides. Any other
         // action, a null action or a missing extra yields the empty list.
         switch(action.hashCode()) {
         case -1173264947:
            if (action.equals("android.intent.action.SEND")) {
               Uri single = intent.getParcelableExtra("android.intent.extra.STREAM");
               if (single != null) {
                  return ListFactory.listOf(single);
               }
            }
            break;
         case -58484670:
            if (action.equals("android.intent.action.SEND_MULTIPLE")) {
               // The extra's list is returned as it is, so the thread in handleIntent iterates
               // that same list.
               ArrayList<Uri> multi = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
               if (multi != null) {
                  return multi;
               }
            }
         }
      }

      return EmptyItemList.INSTANCE;
   }

   // Returns null once the stream exceeds MAX_SHARE_BYTES.
   private final byte[] readCapped(InputStream stream) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      long total = 0L;
      // Bytes are read in 64 KiB chunks, and total counts every byte read so far.
      byte[] buf = new byte[65536];

      while(true) {
         int n = stream.read(buf);
         if (n < 0) {
            return out.toByteArray();
         }

         total += n;
         // The check uses ">", so exactly 48 MiB passes: 768 full reads reach the cap, and one
         // more byte returns null. The chunk that crosses the cap is never written.
         if (total > MAX_SHARE_BYTES) {
            return null;
         }

         out.write(buf, 0, n);
      }
   }

   // Falls back to the URI's last path segment when the provider has no usable display name.
   private final String displayName(ContentResolver resolver, Uri uri) {
      Throwable failure = null;

      String name;
      String found;
      lookup: {
         try {
            withCursor: {
               // Only the _display_name column is requested. A throwing query is caught below and
               // leads to the fallback name.
               Cursor cursor = resolver.query(uri, new String[]{"_display_name"}, null, null, null);
               if (cursor == null) {
                  break withCursor;
               }

               hasName: {
                  try {
                     // An empty cursor, a missing column, or a null or blank name all fall through
                     // to found = null.
                     if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex("_display_name");
                        if (idx >= 0) {
                           name = cursor.getString(idx);
                           if (name != null && !StringChecks.isBlank(name)) {
                              break hasName;
                           }
                        }
                     }
                  } catch (Throwable e) {
                     failure = e;
                     throw e;
                  } finally {
                     // Closes the cursor on every path out of the block, and passes any failure
                     // along as the cause.
                     CloseHelper.closeFinally(cursor, failure);
                  }

                  found = null;
                  break lookup;
               }

               found = name;
               break lookup;
            }
         } catch (Exception e) {
         }

         // Reached when the query returned no cursor or anything inside threw.
         found = null;
      }

      name = found;
      if (name != null) {
         return name;
      } else {
         String lastSegment = uri.getLastPathSegment();
         // For example, a URI whose path ends in the segment 42 yields "42". A URI with no path
         // segments gets "shared-file".
         return lastSegment != null ? lastSegment : "shared-file";
      }
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
