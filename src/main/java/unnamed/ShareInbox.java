/*
 * Imports content shared through send intents into a per-share directory under the cache "inbox"
 * folder and serves those files back to in-app web content under a /__share/ path. importShare
 * prunes stale inbox entries, reads the text and subject extras, copies each stream accepted by
 * collectUris (sizes come from readSharedItem) into numbered files under a random share id, and
 * then publishes the result as the static volatile current payload, deleting the previous
 * payload's directory. shareResponse looks up requested file ids only in current, so files of a
 * replaced share stop being served. toJson describes a payload with the URLs that shareResponse
 * resolves.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ShareInbox {

   /**
    * Supplies the 16 random bytes behind every share id and every file id.
    */
   public static final SecureRandom random = new SecureRandom();
   /**
    * Written by importShare and read without locking by shareResponse and by the pruning loop,
    * which spares the directory named by its id.
    */
   public static volatile SharePayload current;
   /**
    * Only these types are passed through as Content-Type by shareResponse; anything else goes out
    * as application/octet-stream.
    */
   public static final Set allowedMimeTypes = ArrayHelpers.toSet(new String[]{"image/jpeg", "image/png", "image/webp", "image/gif", "video/mp4", "video/webm", "video/quicktime", "text/plain"});


   /**
    * Removes the share directory cache/inbox/<id>; an id such as ".." or "a/b" returns before any
    * path is built.
    */
   public static void deleteShare(Context context, String id) {
      // Only ids in the generated 32-hex-digit form are accepted
      if (!Pattern.compile("[0-9a-f]{32}").matcher(id).matches()) {
         return;
      }
      File dir = new File(context.getCacheDir(), "inbox");
      FileHelpers.deleteRecursively(new File(dir, id));
   }

   /**
    * Returns null for a null URI or for anything that is not an app URL under /__share/, so the
    * caller handles it normally; matching paths always get either the file or a 404.
    */
   public static WebResourceResponse shareResponse(Uri uri) {
      try {
         String path;
         if (uri != null) {
            String appOrigin = UrlHelper.appOrigin;
            if (UrlHelper.isAppUrl(uri.toString()) && (path = uri.getPath()) != null && path.startsWith("/__share/")) {
               String fileId = StringUtils.firstPathSegment(StringUtils.removePrefix(path, "/__share/"));
               SharedFile sharedFile = null;
               // Reads the volatile once so the search runs over a single payload even if
               // importShare replaces it meanwhile.
               SharePayload payload = current;
               if (payload != null) {
                  Iterator it = payload.files.iterator();
                  while (it.hasNext()) {
                     SharedFile candidate = (SharedFile) it.next();
                     if (candidate.id.equals(fileId)) {
                        sharedFile = candidate;
                        break;
                     }
                  }
               }
               // A file whose cached copy has disappeared yields the 404 below instead of an
               // exception from FileInputStream.
               if (sharedFile != null && sharedFile.file.isFile()) {
                  String mime = sharedFile.mime;
                  // Types outside the allow list are served as plain bytes
                  if (!ShareInbox.allowedMimeTypes.contains(mime)) {
                     mime = null;
                  }
                  String contentType = mime == null ? "application/octet-stream" : mime;
                  // no-store stops caching, Content-Length comes from the byte count recorded at
                  // import, nosniff and attachment stop type guessing and inline display, and the
                  // CSP blocks all loads and sandboxes the content.
                  ValuePair[] headers = {new ValuePair("Cache-Control", "no-store"), new ValuePair("Content-Length", String.valueOf(sharedFile.size)), new ValuePair("X-Content-Type-Options", "nosniff"), new ValuePair("Content-Disposition", "attachment"), new ValuePair("Content-Security-Policy", "default-src 'none'; sandbox")};
                  // The open FileInputStream is handed to the WebResourceResponse and is not
                  // closed here.
                  return new WebResourceResponse(contentType, null, 200, "OK", MapHelpers.mapOf(headers), new FileInputStream(sharedFile.file));
               }
               // Known prefix but unknown id or missing file: an empty-bodied 404 that is also not
               // cached.
               Map singletonMap = Collections.singletonMap("Cache-Control", "no-store");
               byte[] bytes = "".getBytes(CharsetHolder.UTF8);
               return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", singletonMap, new ByteArrayInputStream(bytes));
            }
         }
         return null;
      } catch (Throwable thrown) {
         // Rethrows checked exceptions such as FileNotFoundException unchanged without declaring
         // them.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Returns a list for a SEND stream extra or a SEND_MULTIPLE list; a null or other action, or a
    * missing extra, leaves the empty iterable and so an empty list.
    */
   public static List collectUris(Context context, Intent intent) {
      String action = intent.getAction();
      Iterable iterable = NoItems.INSTANCE;
      if (action != null) {
         switch (action) {
            case "android.intent.action.SEND":
               Uri parcelableExtra;
               // Below API 33 the untyped getters are used; from 33 on the lookup goes through
               // IntentStreams.
               if (Build.VERSION.SDK_INT < 33) {
                  parcelableExtra = intent.getParcelableExtra("android.intent.extra.STREAM");
               } else {
                  parcelableExtra = (Uri) IntentStreams.getUri(intent);
               }
               if (parcelableExtra != null) {
                  iterable = CollectionUtils.listOf(parcelableExtra);
               }
               break;

            case "android.intent.action.SEND_MULTIPLE":
               Iterable streams;
               if (Build.VERSION.SDK_INT < 33) {
                  streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
               } else {
                  streams = IntentStreams.getUris(intent);
               }
               if (streams != null) {
                  iterable = streams;
               }
               break;
         }
      }
      ArrayList arrayList = new ArrayList();
      for (Object element : iterable) {
         Uri uri = (Uri) element;
         boolean external = false;
         // Only content URIs served by another app's provider are accepted
         if (Equality.areEqual(uri.getScheme(), "content")) {
            String provider = uri.getAuthority();
            // Authorities containing '@' or starting with this app's package name are rejected
            // without a provider lookup.
            if (provider != null && !StringUtils.contains(provider, '@') && !provider.startsWith(context.getPackageName())) {
               String providerPackage = null;
               try {
                  // A failed or null lookup leaves providerPackage null, which differs from the
                  // package name, so such a URI still counts as external.
                  ProviderInfo info = context.getPackageManager().resolveContentProvider(provider, 0);
                  if (info != null) {
                     providerPackage = info.packageName;
                  }
               } catch (Exception ignored) {}
               external = !Equality.areEqual(providerPackage, context.getPackageName());
            }
         }
         if (external) {
            arrayList.add(element);
         }
      }
      // At most ten items are taken from one share
      int i = 10;
      // Example: twelve accepted URIs keep the first ten in order as a read-only list; ten or
      // fewer are returned as a copy.
      if (10 < arrayList.size()) {
         ArrayList arrayList2 = new ArrayList(10);
         int i2 = 0;
         for (Object obj : arrayList) {
            arrayList2.add(obj);
            i2++;
            if (i2 == i) {
               break;
            }
         }
         return CollectionUtils.readOnlyList(arrayList2);
      }
      return CollectionExtensions.toList(arrayList);
   }

   /**
    * Produces {"id","text","subject","files":[{url,name,mime,size}]}; the name in each url is
    * passed through Uri.encode, so "my photo.jpg" appears as "my%20photo.jpg".
    */
   public static String toJson(SharePayload payload) {
      try {
         JSONArray jSONArray = new JSONArray();
         for (Object item : payload.files) {
            SharedFile file = (SharedFile) item;
            jSONArray.put(new JSONObject().put("url", "/__share/" + file.id + "/" + Uri.encode(file.name)).put("name", file.name).put("mime", file.mime).put("size", file.size));
         }
         String jSONObject = new JSONObject().put("id", payload.id).put("text", payload.text).put("subject", payload.subject).put("files", jSONArray).toString();
         return jSONObject;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Throws ShareTooLargeException after deleting the new share directory, and returns null when
    * the share carries neither text nor files.
    */
   public static SharePayload importShare(Context context, Intent intent) throws IOException, ShareTooLargeException {
      long now = System.currentTimeMillis();
      // listFiles gives null while the inbox folder does not exist yet, and then pruning is
      // skipped.
      File[] entries = new File(context.getCacheDir(), "inbox").listFiles();
      if (entries != null) {
         for (File entry : entries) {
            SharePayload active = ShareInbox.current;
            String activeId = active != null ? active.id : null;
            // Inbox entries older than a day are removed, except the active share
            if (!Equality.areEqual(entry.getName(), activeId) && now - entry.lastModified() > 86400000L) {
               FileHelpers.deleteRecursively(entry);
            }
         }
      }

      String textExtra = intent.getStringExtra("android.intent.extra.TEXT");
      CharSequence charSequenceExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
      // The String extra wins; a non-String CharSequence extra is used through toString only when
      // that is null.
      String rawText = (String) CollectionExtensions.firstOrNull(ArrayHelpers.filterNotNull(new String[]{textExtra, charSequenceExtra != null ? charSequenceExtra.toString() : null}));
      // Trimmed text is cut to 4000 characters and the subject to 200.
      String text = StringUtils.take(4000, StringUtils.trim(rawText == null ? "" : rawText).toString());
      String subjectExtra = intent.getStringExtra("android.intent.extra.SUBJECT");
      String subject = StringUtils.take(200, StringUtils.trim(subjectExtra == null ? "" : subjectExtra).toString());
      // The share id names both the payload and its directory.
      byte[] idBytes = new byte[16];
      ShareInbox.random.nextBytes(idBytes);
      String shareId = ArrayHelpers.joinToString(idBytes, "", new IndexedLambda((byte) 15), 30);
      File shareDir = new File(new File(context.getCacheDir(), "inbox"), shareId);
      shareDir.mkdirs();
      ArrayList files = new ArrayList();

      try {
         Iterator iterator = ShareInbox.collectUris(context, intent).iterator();
         // index names the target file and the fallback display name; it advances for every URI,
         // even skipped or empty ones, so a share whose second stream is empty stores files "0"
         // and "2".
         int index = 0;
         long total = 0L;
         while (iterator.hasNext()) {
            Uri uri = (Uri) iterator.next();
            ContentResolver resolver = context.getContentResolver();
            ValuePair item = ShareInbox.readSharedItem(resolver, uri, index);
            String name = (String) item.first;
            // One share may hold at most 2 GiB in total
            if (((Number) item.second).longValue() > 2147483648L - total) {
               throw new ShareTooLargeException();
            }
            File target = new File(shareDir, String.valueOf(index));
            // A null stream is skipped with no entry, and index still advances.
            InputStream input = resolver.openInputStream(uri);
            if (input != null) {
               long copied = 0L;
               try (InputStream source = input; FileOutputStream output = new FileOutputStream(target)) {
                  byte[] buffer = new byte[65536];
                  while (true) {
                     int read = source.read(buffer);
                     if (read < 0) {
                        break;
                     }
                     copied += (long) read;
                     // Reported sizes can be missing or wrong, so the running total is checked on
                     // every 64 KiB read before the chunk is written.
                     if (total + copied > 2147483648L) {
                        throw new ShareTooLargeException();
                     }
                     output.write(buffer, 0, read);
                  }
               }
               // An empty stream leaves no entry and its file is removed.
               if (copied == 0L) {
                  target.delete();
               } else {
                  total += copied;
                  // The type comes from the resolver first, then from the intent, then from an
                  // empty string.
                  String type = resolver.getType(uri);
                  if (type == null) {
                     type = intent.getType();
                  }
                  if (type == null) {
                     type = "";
                  }
                  String mime = type.toLowerCase(Locale.ROOT);
                  // Wildcard or malformed types fall back to a generic binary type
                  if (!Pattern.compile("[a-z0-9.+-]+/[a-z0-9.+*-]+").matcher(mime).matches() || StringUtils.contains(mime, '*')) {
                     mime = null;
                  }
                  if (mime == null) {
                     mime = "application/octet-stream";
                  }
                  // The file id is a separate random value from the on-disk index name and is the
                  // key that shareResponse matches.
                  byte[] fileIdBytes = new byte[16];
                  ShareInbox.random.nextBytes(fileIdBytes);
                  String fileId = ArrayHelpers.joinToString(fileIdBytes, "", new IndexedLambda((byte) 15), 30);
                  files.add(new SharedFile(fileId, name, mime, copied, target));
               }
            }
            index++;
         }
      } catch (ShareTooLargeException tooLarge) {
         FileHelpers.deleteRecursively(shareDir);
         throw tooLarge;
      } catch (Exception e) {
         Log.w("LumoShare", "A shared item could not be read: ".concat(e.getClass().getSimpleName()));
      }

      // On a null return current is left unchanged.
      if (text.length() == 0 && files.isEmpty()) {
         FileHelpers.deleteRecursively(shareDir);
         return null;
      }
      SharePayload previous = ShareInbox.current;
      // The new payload is published before the old directory is deleted; comparing ids keeps the
      // new directory from being deleted when both ids are the same.
      SharePayload payload = ShareInbox.current = new SharePayload(shareId, text, subject, files);
      if (previous != null && !previous.id.equals(shareId)) {
         ShareInbox.deleteShare(context, previous.id);
      }
      return payload;
   }

   /**
    * Any query failure, or missing columns, leaves the name empty and the size at -1; the pair
    * returned is (cleaned name, size).
    */
   public static ValuePair readSharedItem(ContentResolver resolver, Uri uri, int index) throws IOException {
      String name = "";
      long size = -1L;
      try (Cursor cursor = resolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null)) {
         if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex("_display_name");
            int sizeIndex = cursor.getColumnIndex("_size");
            if (nameIndex >= 0) {
               String value = cursor.getString(nameIndex);
               if (value != null) {
                  name = value;
               }
            }
            if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
               size = cursor.getLong(sizeIndex);
            }
         }
      } catch (Exception ignored) {
      }

      // Keep only the last segment of a reported path
      int slash = name.lastIndexOf('/', name.length() - 1);
      // Example: "dir/sub\a.txt" becomes "sub\a.txt" here and "a.txt" after the backslash step.
      if (slash != -1) {
         name = name.substring(slash + 1, name.length());
      }
      int backslash = name.lastIndexOf('\\', name.length() - 1);
      if (backslash != -1) {
         name = name.substring(backslash + 1, name.length());
      }

      // Control characters and bidirectional formatting marks are dropped
      StringBuilder builder = new StringBuilder();
      for (int i = 0, length = name.length(); i < length; ++i) {
         char c = name.charAt(i);
         // Characters below 32 and DEL (127) are dropped along with the listed formatting marks.
         if (c >= 32 && c != 127 && !StringUtils.contains("\u200e\u200f\u202a\u202b\u202c\u202d\u202e\u2066\u2067\u2068\u2069", c)) {
            builder.append(c);
         }
      }

      String trimmed = StringUtils.trim(builder.toString()).toString();
      // Leading dots are removed
      String withoutDots = "";
      // Example: "..hidden" becomes "hidden", while "..." becomes "" because no other character is
      // found.
      for (int i = 0; i < trimmed.length(); i++) {
         if (trimmed.charAt(i) != '.') {
            withoutDots = trimmed.substring(i, trimmed.length());
            break;
         }
      }

      // A blank result is replaced by a name that Strings.numbered builds from index + 1 and the
      // "shared-" prefix; every name is capped at 120 characters.
      String safeName = StringUtils.take(120, StringUtils.isBlank(withoutDots) ? Strings.numbered(index + 1, "shared-") : withoutDots);
      return new ValuePair(safeName, size);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
