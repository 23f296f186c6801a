package ixmeno.appextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import app.extractor.ExtractorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsInstalledAppsSortedByLabelIgnoringCase() throws IOException {
        AppStart.installApp("beta", "org.example.beta", "2.0", new byte[]{2});
        AppStart.installApp("Gamma", "org.example.gamma", "3.0", new byte[]{3});
        AppStart.installApp("Alpha", "org.example.alpha", "1.0", new byte[]{1});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Alpha | org.example.alpha | 1.0", "App Extractor | ixmeno.appextractor | ",
                "beta | org.example.beta | 2.0", "Gamma | org.example.gamma | 3.0"), AppStart.rows(activity));
    }

    @Test
    public void saveFolderOnAndroid11KeepsThePickedTree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no folder saved yet, the picker opens at start.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(activity).clickMenuItem(MainActivity.MENU_SAVE_FOLDER);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AApps");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals(tree.toString(), ExtractorUtils.getStringSetting(activity, "PATH", null));
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void saveFolderBeforeAndroid11SavesTheFileSelectorFolder() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(MainActivity.MENU_SAVE_FOLDER);
        Dialog fileSelector = ShadowDialog.getLatestDialog();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), shadowOf(fileSelector).getTitle());
        // The header "Save extracted apps to this directory" is the first row.
        FileSelectorTest.listOf(fileSelector).performItemClick(null, 0, 0);

        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", ExtractorUtils.getStringSetting(activity, "PATH", null));
        assertFalse(fileSelector.isShowing());
    }
}
