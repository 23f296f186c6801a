package app.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ixmeno.appextractor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtractorUtilsTest {

    @Test
    public void fileIconComesFromTheLastExtensionIgnoringCase() {
        assertEquals(R.drawable.ext_gz, ExtractorUtils.getFileIcon("Backup.TAR.GZ"));
        assertEquals(R.drawable.ext_html, ExtractorUtils.getFileIcon("page.html"));
        assertEquals(R.drawable.ext_htm, ExtractorUtils.getFileIcon("page.htm"));
        assertEquals(R.drawable.ext_aiff, ExtractorUtils.getFileIcon("song.aiff"));
        assertEquals(R.drawable.ext_z, ExtractorUtils.getFileIcon("old.Z"));
        assertEquals(R.drawable.ext_def, ExtractorUtils.getFileIcon("README"));
        assertEquals(R.drawable.ext_def, ExtractorUtils.getFileIcon("notes.unknown"));
    }

    @Test
    public void settingsAreReadBackUnderTheirNames() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("default", ExtractorUtils.getStringSetting(context, "PATH", "default"));
        assertTrue(ExtractorUtils.getBooleanSetting(context, "flag", true));

        ExtractorUtils.putStringSetting(context, "PATH", "/sdcard/Apps/");
        ExtractorUtils.putBooleanSetting(context, "flag", false);

        assertEquals("/sdcard/Apps/", ExtractorUtils.getStringSetting(context, "PATH", "default"));
        assertFalse(ExtractorUtils.getBooleanSetting(context, "flag", true));
    }

    private static List<Integer> pieceLengths(String tag) {
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lengths.add(item.msg.length());
        }
        return lengths;
    }

    @Test
    public void longTracesAreLoggedIn4000CharacterPieces() {
        ExtractorUtils.logError("e".repeat(9500));
        ExtractorUtils.logError(null);
        assertEquals(Arrays.asList(4000, 4000, 1500, 1), pieceLengths("App Extractor"));

        ExtractorUtils.logLongMessage("Trace", "t".repeat(4001));
        assertEquals(Arrays.asList(4000, 1), pieceLengths("Trace"));
        ExtractorUtils.logLongMessage("", "");
        assertEquals(" ", ShadowLog.getLogsForTag("App Extractor").get(4).msg);
    }
}
