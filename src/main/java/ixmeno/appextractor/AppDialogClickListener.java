/*
 * Builds and shows a dialog for one app when its view is tapped. It reads the AppInfo at the
 * stored index, then shows that app's label and icon and wires a share button and a settings
 * button. Share copies the installed APK at the app's sourceDir into the output folder and passes
 * the copy to a share helper. On Android 11 and later this goes through ExtractorUtils'
 * document-tree helpers; on older releases it is a plain file copy. Each button dismisses the
 * dialog after it acts.
 */
package ixmeno.appextractor;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.extractor.ExtractorUtils;

import java.io.File;
import java.io.IOException;

/**
 * The index is fixed when the listener is created, so a tap reads whatever AppInfo sits at that
 * index of apps at tap time.
 */
public class AppDialogClickListener implements View.OnClickListener {
    Context context;
    int position;
    MainActivity.AppInfo[] apps;

    public AppDialogClickListener(Context c, int pos, MainActivity.AppInfo[] apps) {
        position = pos;
        this.apps = apps;
        context = c;
    }

    public void onClick(View view) {
        MainActivity.AppInfo app = apps[position];
        final String pkgName = app.packageName;
        final String appname = app.label;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setTitle(appname);
        TextView txttitle = dialog.findViewById(R.id.txtTitle);
        Button butShare = dialog.findViewById(R.id.share);
        Button butView = dialog.findViewById(R.id.info);
        ImageView icon = dialog.findViewById(R.id.dlgapplogo);
        txttitle.setText("     " + appname);
        // The output folder comes from the "PATH" setting. The default ends in a slash, so on
        // older releases dir + pkgName gives a name like ".../Extracted_Apps/com.example.apk".
        final String dir = ExtractorUtils.getStringSetting(context, "PATH", Environment.getExternalStorageDirectory().toString() + "/Extracted_Apps/");
        try {
            // If this lookup throws NameNotFoundException, the catch leaves the icon unset and the
            // share button without a listener. The info button is still wired below.
            ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(pkgName, 0);
            icon.setImageDrawable(this.context.getPackageManager().getApplicationIcon(pkgName));
            final String sourceDir = appInfo.sourceDir;
            butShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    File f = new File(sourceDir);
                    // From API 30 (R), the APK is written through the document tree rather than
                    // java.io, and the copy is then shared by its path under dir.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        ExtractorUtils.saveFileToDocumentTree(context, f, pkgName + ".apk");
                        ExtractorUtils.shareDocumentApk(context, dir + "/" + pkgName + ".apk", appname + " app", pkgName);
                    } else {
                        File saveDir = new File(dir);
                        // The existing folder is reused or created. If neither works, a toast is
                        // shown and nothing is copied.
                        if (saveDir.exists() || saveDir.mkdirs()) {
                            File apk = new File(dir + pkgName + ".apk");

                            // Any earlier copy is deleted first, so copyFile writes a fresh file.
                            if (apk.exists()) {
                                apk.delete();
                            }
                            // If the source APK is missing, nothing is copied or shared, but the
                            // dialog is still dismissed.
                            if (f.exists()) {
                                try {
                                    ExtractorUtils.copyFile(f, apk);
                                    ExtractorUtils.shareFile(context, dir + pkgName + ".apk", appname + " app", pkgName);
                                } catch (IOException e) {
                                    ExtractorUtils.showToast(context, "Error failed to extract app for sharing", Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            ExtractorUtils.showToast(context, "failed to create directory", Toast.LENGTH_SHORT);
                        }
                    }
                    // This runs on every path, including the failure toasts.
                    dialog.dismiss();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
        }
        butView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ExtractorUtils.openAppSettings(context, pkgName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
