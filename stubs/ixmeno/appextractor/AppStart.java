package ixmeno.appextractor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import documents.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command, not a test: runs MainActivity on Robolectric's phone with three installed
 * apps, each with a small real file as its APK, and prints what the screen shows. Surefire's
 * default run skips it; run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Installs a package on Robolectric's package manager, its APK a real file holding apkBytes.
     */
    public static void installApp(String label, String packageName, String version, byte[] apkBytes) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), apkBytes);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = version;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        // Robolectric's package manager knows an app's icon only once one is set.
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    /**
     * Registers the stand-in for the system's external-storage documents provider.
     */
    public static void registerDocumentsProvider() {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }

    @Test
    public void start() throws IOException {
        registerDocumentsProvider();
        installApp("Notes", "org.example.notes", "2.1", "notes apk".getBytes());
        installApp("calculator", "org.example.calculator", "1.0.3", "calculator apk".getBytes());
        installApp("Browser", "org.example.browser", "98.0", "browser apk".getBytes());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle());
        for (String row : rows(activity)) {
            System.out.println(row);
        }
    }

    /**
     * What each row of the app list shows: label, package and version.
     */
    public static List<String> rows(MainActivity activity) {
        ListView appList = activity.findViewById(R.id.appList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < appList.getAdapter().getCount(); i++) {
            View row = appList.getAdapter().getView(i, null, appList);
            rows.add(text(row, R.id.label2) + " | " + text(row, R.id.label) + " | " + text(row, R.id.label3));
        }
        return rows;
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
