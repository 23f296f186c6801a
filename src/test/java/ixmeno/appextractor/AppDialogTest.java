package ixmeno.appextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppDialogTest {

    private static final String PACKAGE = "org.example.notes";
    private static final byte[] APK = "the notes apk".getBytes();

    @Before
    public void setUp() throws IOException {
        AppStart.registerDocumentsProvider();
        AppStart.installApp("Notes", PACKAGE, "2.1", APK);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int positionOf(MainActivity activity, String packageName) {
        for (int i = 0; i < activity.apps.length; i++) {
            if (activity.apps[i].packageName.equals(packageName)) {
                return i;
            }
        }
        throw new AssertionError(packageName);
    }

    /**
     * Taps the info icon of the app's row and returns the dialog it opens.
     */
    private static Dialog openDialog(MainActivity activity) {
        ListView appList = activity.findViewById(R.id.appList);
        appList.getAdapter().getView(positionOf(activity, PACKAGE), null, appList).findViewById(R.id.info).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertShared(Activity activity, File copy) throws IOException {
        assertArrayEquals(APK, Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + copy.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Notes app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOnAndroid11ReplacesTheCopyInThePickedTree() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Shared");
        folder.mkdirs();
        Files.write(new File(folder, PACKAGE + ".apk").toPath(), "an older and longer copy".getBytes());
        MainActivity activity = start();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AShared")));

        openDialog(activity).findViewById(R.id.share).performClick();

        assertEquals(1, folder.list().length);
        assertShared(activity, new File(folder, PACKAGE + ".apk"));
    }

    @Test
    public void shareBeforeAndroid11CopiesIntoTheDefaultFolder() throws IOException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        MainActivity activity = start();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        openDialog(activity).findViewById(R.id.share).performClick();

        assertShared(activity, new File(Environment.getExternalStorageDirectory(), "Extracted_Apps/" + PACKAGE + ".apk"));
    }

    @Test
    public void appInfoOpensTheSystemDetailsScreen() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        Dialog dialog = openDialog(activity);

        dialog.findViewById(R.id.info).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + PACKAGE), details.getData());
    }

    @Test
    public void dialogShowsTheAppAndOnTvOpensFromTheRow() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        MainActivity activity = start();
        ListView appList = activity.findViewById(R.id.appList);
        int position = positionOf(activity, PACKAGE);
        View row = appList.getAdapter().getView(position, null, appList);
        assertEquals(View.GONE, row.findViewById(R.id.info).getVisibility());

        appList.performItemClick(row, position, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notes", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString().trim());
        assertNotNull(((ImageView) dialog.findViewById(R.id.dlgapplogo)).getDrawable());
    }

    @Test
    public void uninstalledAppStillOpensTheDialogButShareDoesNothing() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getPackageManager()).removePackage(PACKAGE);

        Dialog dialog = openDialog(activity);
        dialog.findViewById(R.id.share).performClick();

        assertTrue(dialog.isShowing());
        assertNull(((ImageView) dialog.findViewById(R.id.dlgapplogo)).getDrawable());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
