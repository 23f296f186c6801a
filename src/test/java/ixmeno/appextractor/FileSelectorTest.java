package ixmeno.appextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorTest {

    private Activity activity;
    private File folder;
    private File picked;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        folder = new File(activity.getCacheDir(), "browse");
        new File(folder, "b").mkdirs();
        new File(folder, "a").mkdirs();
        new File(folder, "z.txt").createNewFile();
        new File(folder, "y.apk").createNewFile();
    }

    static ListView listOf(Dialog dialog) {
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private Dialog show(boolean save, String startPath) {
        FileSelector fileSelector = new FileSelector(activity, save).setListener(new FileSelector.OnFileSelectedListener() {
            @Override
            public void onFileSelected(File file) {
                picked = file;
            }
        });
        fileSelector.setStartPath(startPath);
        fileSelector.show();
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> rows(Dialog dialog) {
        ListView list = listOf(dialog);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    private static void tap(Dialog dialog, String row) {
        ListView list = listOf(dialog);
        list.performItemClick(null, list.getHeaderViewsCount() + rows(dialog).indexOf(row), 0);
    }

    @Test
    public void pickModeListsFoldersThenFilesAndHandsOnATappedFile() {
        Dialog dialog = show(false, folder.getPath());
        assertEquals(Arrays.asList("..", "a", "b", "y.apk", "z.txt"), rows(dialog));

        ListView list = listOf(dialog);
        ImageView folderIcon = list.getAdapter().getView(1, null, list).findViewById(R.id.logo);
        ImageView apkIcon = list.getAdapter().getView(3, null, list).findViewById(R.id.logo);
        assertEquals(R.drawable.ic_folder, shadowOf(folderIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ext_apk, shadowOf(apkIcon.getDrawable()).getCreatedFromResId());

        tap(dialog, "y.apk");
        assertEquals(new File(folder, "y.apk"), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dotDotAndBackClimbUntilTheRootListingCloses() {
        Dialog dialog = show(false, new File(folder, "a").getPath());
        tap(dialog, "..");
        assertEquals(folder.getPath(), shadowOf(dialog).getTitle());
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(folder.getParent(), shadowOf(dialog).getTitle());

        Dialog root = show(false, "/");
        assertEquals(Arrays.asList("mnt", "sdcard", "storage"), rows(root));
        root.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(root.isShowing());
    }

    @Test
    public void unreadableFolderShowsAccessDeniedAndListsItsParent() {
        File missing = new File(folder, "missing");
        Dialog dialog = show(false, missing.getPath());
        assertEquals("Access denied to " + missing, ShadowToast.getTextOfLatestToast());
        assertEquals(folder.getPath(), shadowOf(dialog).getTitle());
        assertEquals(Arrays.asList("..", "a", "b", "y.apk", "z.txt"), rows(dialog));

        // A readable path that cannot be listed, such as a file, is refused the same way.
        File file = new File(folder, "z.txt");
        dialog = show(false, file.getPath());
        assertEquals("Access denied to " + file, ShadowToast.getTextOfLatestToast());
        assertEquals(folder.getPath(), shadowOf(dialog).getTitle());
    }

    @Test
    public void saveModeListsOnlyFoldersAndRefusesOneThatCannotBeWritten() {
        assertEquals(Arrays.asList("..", "a", "b"), rows(show(true, folder.getPath())));

        // The kernel never lets /proc/sys be written, even by root.
        Dialog dialog = show(true, "/proc/sys");
        listOf(dialog).performItemClick(null, 0, 0);
        assertEquals("Unable to save to this directory", ShadowToast.getTextOfLatestToast());
        assertNull(picked);
        assertTrue(dialog.isShowing());
        assertEquals("/proc/sys", shadowOf(dialog).getTitle());
    }
}
