/*
 * Static helpers for an app that extracts APKs. They map a file name to an icon drawable, read and
 * write a private key-value store named "Settings", open the app-details and share screens, copy
 * an APK to a plain file or into a Storage Access Framework tree, detect TV devices and log long
 * error text. Apart from the public static state field and that preferences file, the methods keep
 * nothing between calls. saveFileToDocumentTree takes its target folder from the PATH setting,
 * which putStringSetting can store. Both copy helpers send caught exceptions to logError, which
 * splits long text through logLongMessage.
 */
package app.extractor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import ixmeno.appextractor.R;

/**
 * Declared abstract so it cannot be created with new; every member is static and is reached
 * through the class name.
 */
public abstract class ExtractorUtils {

    /**
     * Process-wide mutable value that starts at 1; because it is public and static, any code in
     * the process can read or overwrite it, and the value lasts only until the process ends.
     */
    public static int state = 1;

    /**
     * Picks an icon by testing the lower-cased name against a fixed list of extensions in order
     * and returning the first match, so "Photo.JPG" becomes "photo.jpg" and returns ext_jpg. The
     * name must not be null. Longer extensions such as ".aiff", ".html" or ".zip" are never caught
     * early by ".aif", ".htm" or ".z", because the dot keeps the shorter suffix from matching.
     */
    public static int getFileIcon(String name) {

        // The name is lower-cased once per test with the default locale; a name with no dot, or an
        // extension not listed, falls through every branch.
        if (name.toLowerCase().endsWith(".3gp")) {
            return R.drawable.ext_3gp;
        } else if (name.toLowerCase().endsWith(".7z")) {
            return R.drawable.ext_7z;
        } else if (name.toLowerCase().endsWith(".aac")) {
            return R.drawable.ext_aac;
        } else if (name.toLowerCase().endsWith(".ai")) {
            return R.drawable.ext_ai;
        } else if (name.toLowerCase().endsWith(".aif")) {
            return R.drawable.ext_aif;
        } else if (name.toLowerCase().endsWith(".aiff")) {
            return R.drawable.ext_aiff;
        } else if (name.toLowerCase().endsWith(".ape")) {
            return R.drawable.ext_ape;
        } else if (name.toLowerCase().endsWith(".apk")) {
            return R.drawable.ext_apk;
        } else if (name.toLowerCase().endsWith(".app")) {
            return R.drawable.ext_app;
        } else if (name.toLowerCase().endsWith(".asp")) {
            return R.drawable.ext_asp;
        } else if (name.toLowerCase().endsWith(".aspx")) {
            return R.drawable.ext_aspx;
        } else if (name.toLowerCase().endsWith(".au")) {
            return R.drawable.ext_au;
        } else if (name.toLowerCase().endsWith(".avi")) {
            return R.drawable.ext_avi;
        } else if (name.toLowerCase().endsWith(".bak")) {
            return R.drawable.ext_bak;
        } else if (name.toLowerCase().endsWith(".bat")) {
            return R.drawable.ext_bat;
        } else if (name.toLowerCase().endsWith(".bin")) {
            return R.drawable.ext_bin;
        } else if (name.toLowerCase().endsWith(".bmp")) {
            return R.drawable.ext_bmp;
        } else if (name.toLowerCase().endsWith(".bz2")) {
            return R.drawable.ext_bz2;
        } else if (name.toLowerCase().endsWith(".cab")) {
            return R.drawable.ext_cab;
        } else if (name.toLowerCase().endsWith(".cdf")) {
            return R.drawable.ext_cdf;
        } else if (name.toLowerCase().endsWith(".cdr")) {
            return R.drawable.ext_cdr;
        } else if (name.toLowerCase().endsWith(".chm")) {
            return R.drawable.ext_chm;
        } else if (name.toLowerCase().endsWith(".cmd")) {
            return R.drawable.ext_cmd;
        } else if (name.toLowerCase().endsWith(".cp")) {
            return R.drawable.ext_cp;
        } else if (name.toLowerCase().endsWith(".css")) {
            return R.drawable.ext_css;
        } else if (name.toLowerCase().endsWith(".csv")) {
            return R.drawable.ext_csv;
        } else if (name.toLowerCase().endsWith(".ctb")) {
            return R.drawable.ext_ctb;
        } else if (name.toLowerCase().endsWith(".cue")) {
            return R.drawable.ext_cue;
        } else if (name.toLowerCase().endsWith(".cur")) {
            return R.drawable.ext_cur;
        } else if (name.toLowerCase().endsWith(".dat")) {
            return R.drawable.ext_dat;
        } else if (name.toLowerCase().endsWith(".db")) {
            return R.drawable.ext_db;
        } else if (name.toLowerCase().endsWith(".def")) {
            return R.drawable.ext_def;
        } else if (name.toLowerCase().endsWith(".dic")) {
            return R.drawable.ext_dic;
        } else if (name.toLowerCase().endsWith(".divx")) {
            return R.drawable.ext_divx;
        } else if (name.toLowerCase().endsWith(".dll")) {
            return R.drawable.ext_dll;
        } else if (name.toLowerCase().endsWith(".dmg")) {
            return R.drawable.ext_dmg;
        } else if (name.toLowerCase().endsWith(".dng")) {
            return R.drawable.ext_dng;
        } else if (name.toLowerCase().endsWith(".doc")) {
            return R.drawable.ext_doc;
        } else if (name.toLowerCase().endsWith(".docm")) {
            return R.drawable.ext_docm;
        } else if (name.toLowerCase().endsWith(".docx")) {
            return R.drawable.ext_docx;
        } else if (name.toLowerCase().endsWith(".dot")) {
            return R.drawable.ext_dot;
        } else if (name.toLowerCase().endsWith(".drv")) {
            return R.drawable.ext_drv;
        } else if (name.toLowerCase().endsWith(".dvd")) {
            return R.drawable.ext_dvd;
        } else if (name.toLowerCase().endsWith(".dwg")) {
            return R.drawable.ext_dwg;
        } else if (name.toLowerCase().endsWith(".emf")) {
            return R.drawable.ext_emf;
        } else if (name.toLowerCase().endsWith(".enc")) {
            return R.drawable.ext_enc;
        } else if (name.toLowerCase().endsWith(".eps")) {
            return R.drawable.ext_eps;
        } else if (name.toLowerCase().endsWith(".epub")) {
            return R.drawable.ext_epub;
        } else if (name.toLowerCase().endsWith(".exe")) {
            return R.drawable.ext_exe;
        } else if (name.toLowerCase().endsWith(".fcp")) {
            return R.drawable.ext_fcp;
        } else if (name.toLowerCase().endsWith(".fla")) {
            return R.drawable.ext_fla;
        } else if (name.toLowerCase().endsWith(".flac")) {
            return R.drawable.ext_flac;
        } else if (name.toLowerCase().endsWith(".flv")) {
            return R.drawable.ext_flv;
        } else if (name.toLowerCase().endsWith(".fon")) {
            return R.drawable.ext_fon;
        } else if (name.toLowerCase().endsWith(".gif")) {
            return R.drawable.ext_gif;
        } else if (name.toLowerCase().endsWith(".gz")) {
            return R.drawable.ext_gz;
        } else if (name.toLowerCase().endsWith(".hlp")) {
            return R.drawable.ext_hlp;
        } else if (name.toLowerCase().endsWith(".htm")) {
            return R.drawable.ext_htm;
        } else if (name.toLowerCase().endsWith(".html")) {
            return R.drawable.ext_html;
        } else if (name.toLowerCase().endsWith(".ibooks")) {
            return R.drawable.ext_ibooks;
        } else if (name.toLowerCase().endsWith(".ico")) {
            return R.drawable.ext_ico;
        } else if (name.toLowerCase().endsWith(".idx")) {
            return R.drawable.ext_idx;
        } else if (name.toLowerCase().endsWith(".ifo")) {
            return R.drawable.ext_ifo;
        } else if (name.toLowerCase().endsWith(".indd")) {
            return R.drawable.ext_indd;
        } else if (name.toLowerCase().endsWith(".ini")) {
            return R.drawable.ext_ini;
        } else if (name.toLowerCase().endsWith(".ipa")) {
            return R.drawable.ext_ipa;
        } else if (name.toLowerCase().endsWith(".iso")) {
            return R.drawable.ext_iso;
        } else if (name.toLowerCase().endsWith(".itdb")) {
            return R.drawable.ext_itdb;
        } else if (name.toLowerCase().endsWith(".itl")) {
            return R.drawable.ext_itl;
        } else if (name.toLowerCase().endsWith(".java")) {
            return R.drawable.ext_java;
        } else if (name.toLowerCase().endsWith(".jpe")) {
            return R.drawable.ext_jpe;
        } else if (name.toLowerCase().endsWith(".jpeg")) {
            return R.drawable.ext_jpeg;
        } else if (name.toLowerCase().endsWith(".jpg")) {
            return R.drawable.ext_jpg;
        } else if (name.toLowerCase().endsWith(".js")) {
            return R.drawable.ext_js;
        } else if (name.toLowerCase().endsWith(".jsp")) {
            return R.drawable.ext_jsp;
        } else if (name.toLowerCase().endsWith(".key")) {
            return R.drawable.ext_key;
        } else if (name.toLowerCase().endsWith(".log")) {
            return R.drawable.ext_log;
        } else if (name.toLowerCase().endsWith(".m3u")) {
            return R.drawable.ext_m3u;
        } else if (name.toLowerCase().endsWith(".m3u8")) {
            return R.drawable.ext_m3u8;
        } else if (name.toLowerCase().endsWith(".m4a")) {
            return R.drawable.ext_m4a;
        } else if (name.toLowerCase().endsWith(".m4r")) {
            return R.drawable.ext_m4r;
        } else if (name.toLowerCase().endsWith(".m4v")) {
            return R.drawable.ext_m4v;
        } else if (name.toLowerCase().endsWith(".max")) {
            return R.drawable.ext_max;
        } else if (name.toLowerCase().endsWith(".mdb")) {
            return R.drawable.ext_mdb;
        } else if (name.toLowerCase().endsWith(".mid")) {
            return R.drawable.ext_mid;
        } else if (name.toLowerCase().endsWith(".midi")) {
            return R.drawable.ext_midi;
        } else if (name.toLowerCase().endsWith(".mix")) {
            return R.drawable.ext_mix;
        } else if (name.toLowerCase().endsWith(".mkv")) {
            return R.drawable.ext_mkv;
        } else if (name.toLowerCase().endsWith(".mmf")) {
            return R.drawable.ext_mmf;
        } else if (name.toLowerCase().endsWith(".mobi")) {
            return R.drawable.ext_mobi;
        } else if (name.toLowerCase().endsWith(".mov")) {
            return R.drawable.ext_mov;
        } else if (name.toLowerCase().endsWith(".mp3")) {
            return R.drawable.ext_mp3;
        } else if (name.toLowerCase().endsWith(".mp4")) {
            return R.drawable.ext_mp4;
        } else if (name.toLowerCase().endsWith(".mpeg")) {
            return R.drawable.ext_mpeg;
        } else if (name.toLowerCase().endsWith(".mpg")) {
            return R.drawable.ext_mpg;
        } else if (name.toLowerCase().endsWith(".mpg2")) {
            return R.drawable.ext_mpg2;
        } else if (name.toLowerCase().endsWith(".mpp")) {
            return R.drawable.ext_mpp;
        } else if (name.toLowerCase().endsWith(".ogg")) {
            return R.drawable.ext_ogg;
        } else if (name.toLowerCase().endsWith(".one")) {
            return R.drawable.ext_one;
        } else if (name.toLowerCase().endsWith(".otf")) {
            return R.drawable.ext_otf;
        } else if (name.toLowerCase().endsWith(".pages")) {
            return R.drawable.ext_pages;
        } else if (name.toLowerCase().endsWith(".pdf")) {
            return R.drawable.ext_pdf;
        } else if (name.toLowerCase().endsWith(".php")) {
            return R.drawable.ext_php;
        } else if (name.toLowerCase().endsWith(".pl")) {
            return R.drawable.ext_pl;
        } else if (name.toLowerCase().endsWith(".png")) {
            return R.drawable.ext_png;
        } else if (name.toLowerCase().endsWith(".potx")) {
            return R.drawable.ext_potx;
        } else if (name.toLowerCase().endsWith(".pps")) {
            return R.drawable.ext_pps;
        } else if (name.toLowerCase().endsWith(".ppsx")) {
            return R.drawable.ext_ppsx;
        } else if (name.toLowerCase().endsWith(".ppt")) {
            return R.drawable.ext_ppt;
        } else if (name.toLowerCase().endsWith(".pptx")) {
            return R.drawable.ext_pptx;
        } else if (name.toLowerCase().endsWith(".psd")) {
            return R.drawable.ext_psd;
        } else if (name.toLowerCase().endsWith(".qt")) {
            return R.drawable.ext_qt;
        } else if (name.toLowerCase().endsWith(".rar")) {
            return R.drawable.ext_rar;
        } else if (name.toLowerCase().endsWith(".raw")) {
            return R.drawable.ext_raw;
        } else if (name.toLowerCase().endsWith(".rm")) {
            return R.drawable.ext_rm;
        } else if (name.toLowerCase().endsWith(".rmvb")) {
            return R.drawable.ext_rmvb;
        } else if (name.toLowerCase().endsWith(".rss")) {
            return R.drawable.ext_rss;
        } else if (name.toLowerCase().endsWith(".rtf")) {
            return R.drawable.ext_rtf;
        } else if (name.toLowerCase().endsWith(".sdr")) {
            return R.drawable.ext_sdr;
        } else if (name.toLowerCase().endsWith(".skp")) {
            return R.drawable.ext_skp;
        } else if (name.toLowerCase().endsWith(".smi")) {
            return R.drawable.ext_smi;
        } else if (name.toLowerCase().endsWith(".sql")) {
            return R.drawable.ext_sql;
        } else if (name.toLowerCase().endsWith(".srt")) {
            return R.drawable.ext_srt;
        } else if (name.toLowerCase().endsWith(".stb")) {
            return R.drawable.ext_stb;
        } else if (name.toLowerCase().endsWith(".svg")) {
            return R.drawable.ext_svg;
        } else if (name.toLowerCase().endsWith(".swf")) {
            return R.drawable.ext_swf;
        } else if (name.toLowerCase().endsWith(".sys")) {
            return R.drawable.ext_sys;
        } else if (name.toLowerCase().endsWith(".tar")) {
            return R.drawable.ext_tar;
        } else if (name.toLowerCase().endsWith(".tgz")) {
            return R.drawable.ext_tgz;
        } else if (name.toLowerCase().endsWith(".tif")) {
            return R.drawable.ext_tif;
        } else if (name.toLowerCase().endsWith(".tiff")) {
            return R.drawable.ext_tiff;
        } else if (name.toLowerCase().endsWith(".tmp")) {
            return R.drawable.ext_tmp;
        } else if (name.toLowerCase().endsWith(".torrent")) {
            return R.drawable.ext_torrent;
        } else if (name.toLowerCase().endsWith(".ttf")) {
            return R.drawable.ext_ttf;
        } else if (name.toLowerCase().endsWith(".txt")) {
            return R.drawable.ext_txt;
        } else if (name.toLowerCase().endsWith(".url")) {
            return R.drawable.ext_url;
        } else if (name.toLowerCase().endsWith(".vob")) {
            return R.drawable.ext_vob;
        } else if (name.toLowerCase().endsWith(".wav")) {
            return R.drawable.ext_wav;
        } else if (name.toLowerCase().endsWith(".wma")) {
            return R.drawable.ext_wma;
        } else if (name.toLowerCase().endsWith(".wmv")) {
            return R.drawable.ext_wmv;
        } else if (name.toLowerCase().endsWith(".xls")) {
            return R.drawable.ext_xls;
        } else if (name.toLowerCase().endsWith(".xlsm")) {
            return R.drawable.ext_xlsm;
        } else if (name.toLowerCase().endsWith(".xlsx")) {
            return R.drawable.ext_xlsx;
        } else if (name.toLowerCase().endsWith(".xltm")) {
            return R.drawable.ext_xltm;
        } else if (name.toLowerCase().endsWith(".xml")) {
            return R.drawable.ext_xml;
        } else if (name.toLowerCase().endsWith(".xmp")) {
            return R.drawable.ext_xmp;
        } else if (name.toLowerCase().endsWith(".z")) {
            return R.drawable.ext_z;
        } else if (name.toLowerCase().endsWith(".zip")) {
            return R.drawable.ext_zip;
        }

        // The fallback is the same drawable that ".def" returns, so a ".def" file and an unknown
        // file look alike.
        return R.drawable.ext_def;
    }

    /**
     * All four settings helpers open the same private preferences file, so a key written by
     * putStringSetting is read back here. If the key is absent, defaultValue is returned, and
     * SharedPreferences throws ClassCastException if the key holds a non-string value.
     */
    public static String getStringSetting(Context context, String settingName, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return preferences.getString(settingName, defaultValue);
    }

    /**
     * Returns defaultValue when the key is missing; a key stored as a string by putStringSetting
     * can't be read here without a ClassCastException.
     */
    public static boolean getBooleanSetting(Context context, String settingName, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return preferences.getBoolean(settingName, defaultValue);
    }

    /**
     * Builds a "package:" URI, for example "package:com.example.app", so the system opens the
     * details screen of that one package; the context has to be able to start an activity.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setData(Uri.parse("package:" + packageName));
        context.startActivity(settingsIntent);
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a read right after this call already sees the new value.
     */
    public static void putStringSetting(Context context, String settingName, String settingValue) {
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(settingName, settingValue);
        editor.apply();
    }

    /**
     * Same pattern as putStringSetting, for a boolean under the same file; writing a boolean over
     * a key that held a string replaces the stored type.
     */
    public static void putBooleanSetting(Context context, String settingName, boolean settingValue) {
        SharedPreferences preferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(settingName, settingValue);
        editor.apply();
    }

    /**
     * Does nothing when apkPath does not name an existing file; otherwise it offers the file
     * through a chooser titled "Share App", with the app name as the subject and shareMessage as
     * the body.
     */
    public static void shareFile(Context context, String apkPath, String appName, String shareMessage) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File sourceFile = new File(apkPath);
        if (sourceFile.exists()) {
            shareIntent.setType("application/zip");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + apkPath));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(shareIntent, "Share App"));
        }
    }

    /**
     * path is a document-tree URI string. The method asks the content resolver for that tree's
     * document id, turns it into a storage path ending in packageName + ".apk", and shares that
     * path, with the package name as the body text.
     */
    public static void shareDocumentApk(Context context, String path, String appName, String packageName) {
        Cursor returnCursor = null;
        try {
            DocumentFile appFileDoc = DocumentFile.fromTreeUri(context, Uri.parse(path));
            // A null cursor, an empty result or a missing document id column makes a later call
            // throw, and the catch below ends the method with nothing shared.
            returnCursor = context.getContentResolver().query(appFileDoc.getUri(), null, null, null, null);
            int documentIdIndex = returnCursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            returnCursor.moveToFirst();
            // Turn the tree's document id into a file system path
            String apkPath;
            // A document id like "primary:Download" becomes the external storage directory plus
            // "/Download/com.example.app.apk".
            if (returnCursor.getString(documentIdIndex).startsWith("primary:")) {
                apkPath = returnCursor.getString(documentIdIndex).replace("primary:", Environment.getExternalStorageDirectory().toString() + "/") + "/" + packageName + ".apk";
            } else {
                // Other volumes map under /storage: an id like "ABCD-1234:Apks" gives
                // "/storage/ABCD-1234/Apks/com.example.app.apk". Every colon in the id is
                // replaced, not just the first.
                apkPath = "/storage/" + returnCursor.getString(documentIdIndex).replace(":", "/") + "/" + packageName + ".apk";
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/zip");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + apkPath));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, packageName);
            context.startActivity(Intent.createChooser(shareIntent, "Share App"));
        } catch (Exception ignored) {

        } finally {
            // Runs on success and after a swallowed exception alike, so the cursor is released on
            // every path that opened it.
            if (returnCursor != null) {
                returnCursor.close();
            }
        }
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Copies apkFile into the tree stored under the PATH setting as a document named apkName,
     * replacing any document of that name. Errors are only logged, and a document that can't be
     * created only raises a toast, so callers get no return value or exception to check.
     */
    public static void saveFileToDocumentTree(Context context, File apkFile, String apkName) {
        try {
            // Without a saved PATH, the default URI points at the root of the primary external
            // storage volume.
            DocumentFile externalDir = DocumentFile.fromTreeUri(context, Uri.parse(ExtractorUtils.getStringSetting(context, "PATH", "content://com.android.externalstorage.documents/tree/primary%3A/document/primary%3A")));

            // Takes the text from the last dot, so "/data/app/base.apk" gives ".apk". A path with
            // no dot makes substring(-1) throw, and the outer catch only logs it.
            String extFile = apkFile.getPath().substring(apkFile.getPath().lastIndexOf("."));
            // MimeTypeMap wants the extension without the dot; replace removes every dot, and
            // after the substring above only the leading one is left.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extFile.replace(".", ""));

            if (mimeType == null || mimeType.isEmpty()) {
                mimeType = "application/octet-stream";
            }

            // Removing an existing document first lets createFile use the exact name, since
            // providers may change a clashing name.
            DocumentFile delete = externalDir.findFile(apkName);
            if (delete != null && delete.exists()) {
                delete.delete();
            }

            DocumentFile apkDocFile = externalDir.createFile(mimeType, apkName);
            // If creation returns null, a document with that name may still be there (for example
            // if the delete failed), so it is looked up and overwritten instead.
            if (apkDocFile == null) {
                apkDocFile = externalDir.findFile(apkName);
            }

            if (apkDocFile != null) {
                // Both streams come from the content resolver, the source through a file URI of
                // the local path; try-with-resources closes them even when a read or write throws.
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse("file://" + apkFile.getPath()));
                     OutputStream out = context.getContentResolver().openOutputStream(apkDocFile.getUri())) {

                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; copying goes in
                    // chunks of up to 1024 bytes.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            } else {
                ExtractorUtils.showToast(context, "Error failed to create apk file", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            ExtractorUtils.logError(Log.getStackTraceString(e));
        }
    }

    /**
     * Copies through file channels. createNewFile, and close on any channel or stream, can throw
     * IOException to the caller, while failures while opening or transferring are logged and not
     * rethrown.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            // Opening a FileOutputStream below also creates or truncates the file, so an existing
            // destination is overwritten from the start.
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            source = in.getChannel();
            destination = out.getChannel();
            long size = source.size();
            long pos = 0;
            // transferFrom may move fewer bytes than asked, so the loop adds each count to pos and
            // repeats until pos reaches the size read at the start. For an empty source, size is
            // 0, the body runs once and moves 0 bytes, and 0 < 0 ends the loop.
            do {
                pos += destination.transferFrom(source, pos, size - pos);
            } while (pos < size);
        } catch (Exception e) {
            ExtractorUtils.logError(Log.getStackTraceString(e));
        } finally {
            // Each close is guarded because any of the four may still be null if an earlier
            // constructor or getChannel call threw.
            if (source != null) {
                source.close();
            }
            if (in != null) {
                in.close();
            }
            if (destination != null) {
                destination.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Before Lollipop this always reports false. From Lollipop on, it is true when the device
     * declares either the television or the leanback feature.
     */
    public static boolean isAndroidTv(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        return false;
    }

    /**
     * Writes stackTrace to the error log under the tag "App Extractor". Null or empty text becomes
     * a single space so a line is still written.
     */
    public static void logError(String stackTrace) {

        if (stackTrace == null)
            stackTrace = " ";

        if (stackTrace.isEmpty())
            stackTrace = " ";

        // Android drops text past a per-entry size limit, so only the first 4000 characters are
        // logged here and the rest goes to logLongMessage. A 9000-character trace logs 4000, then
        // 4000, then 1000.
        if (stackTrace.length() > 4000) {
            Log.e("App Extractor", stackTrace.substring(0, 4000));
            logLongMessage("App Extractor", stackTrace.substring(4000));
        } else {
            Log.e("App Extractor", stackTrace);
        }
    }


    /**
     * Logs message in 4000-character pieces by recursing on the remainder, one call per piece, so
     * a 12001-character message makes four entries. tag must not be null, and an empty tag becomes
     * "App Extractor".
     */
    public static void logLongMessage(String tag, String message) {
        if (message == null)
            message = " ";

        if (message.isEmpty())
            message = " ";

        if (tag.isEmpty())
            tag = "App Extractor";

        // Exactly 4000 characters take the else branch and log as one entry; the recursion stops
        // once the remainder is 4000 characters or fewer.
        if (message.length() > 4000) {
            Log.e(tag, message.substring(0, 4000));
            logLongMessage(tag, message.substring(4000));
        } else {
            Log.e(tag, message);
        }
    }

}
