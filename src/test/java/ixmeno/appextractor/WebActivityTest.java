package ixmeno.appextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final int[] CONTROLS = {R.id.backButton, R.id.forwardButton, R.id.closeButton, R.id.txturl, R.id.loadbar};

    private static WebActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("URL", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static void assertControls(WebActivity activity, int visibility) {
        for (int id : CONTROLS) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * A WebView whose page carries the given title, as a loaded page would.
     */
    private static WebView pageTitled(WebActivity activity, final String title) {
        return new WebView(activity) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Test
    public void privacyPolicyMenuOpensTheLocalPageWithoutControls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(MainActivity.MENU_PRIVACY_POLICY);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        assertControls(activity, View.GONE);
    }

    @Test
    public void httpPageShowsControlsFollowsProgressAndCloses() {
        WebActivity activity = open("https://example.org/");
        assertControls(activity, View.VISIBLE);
        WebView webView = activity.findViewById(R.id.webView1);

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.loadbar)).getProgress());

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishedPageTitleDecidesTheControls() {
        WebActivity activity = open("https://example.org/");
        WebView webView = activity.findViewById(R.id.webView1);

        shadowOf(webView).getWebViewClient().onPageFinished(pageTitled(activity, "Privacy policy"), "https://example.org/privacy");
        assertControls(activity, View.GONE);

        shadowOf(webView).getWebViewClient().onPageFinished(pageTitled(activity, "Example"), "https://example.org/");
        assertControls(activity, View.VISIBLE);
        assertEquals("Example", ((TextView) activity.findViewById(R.id.txturl)).getText().toString());

        // A blank or failed page has no title.
        shadowOf(webView).getWebViewClient().onPageFinished(pageTitled(activity, "Privacy policy"), "https://example.org/privacy");
        shadowOf(webView).getWebViewClient().onPageFinished(pageTitled(activity, null), "about:blank");
        assertControls(activity, View.VISIBLE);
    }

    @Test
    public void withoutAUrlItCloses() {
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
        Intent noUrl = new Intent().putExtra("TITLE", "no url");
        assertTrue(Robolectric.buildActivity(WebActivity.class, noUrl).setup().get().isFinishing());
    }
}
