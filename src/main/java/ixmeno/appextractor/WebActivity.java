/*
 * Displays the page named by the "URL" intent extra in a WebView, with back, forward and close
 * buttons, a title line and a progress bar. The activity finishes at once if the extra is missing.
 * The toolbar is hidden for URLs that do not start with "http" and for pages titled "Privacy
 * policy". It is shown again when a link is followed or another page finishes loading. Back
 * navigation comes from four inputs: system back, the view's back key, the media-previous key and
 * a secondary mouse button. Each goes back one page in WebView history, or finishes when no
 * history remains.
 */
package ixmeno.appextractor;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebActivity extends Activity {

    /**
     * Assigned only when onCreate gets a URL, so onBackPressed checks it for null.
     */
    private WebView webView;
    private ImageButton backButton, forwardButton, closeButton;
    private ProgressBar progressBar;
    private TextView urlText;

    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish(); // Close if no extras are provided
            return;
        }

        String url = extras.getString("URL");
        if (url == null) {
            finish(); // Close if no URL is provided
            return;
        }

        // Initialize UI components
        urlText = findViewById(R.id.txturl);
        // The title stays blank until the first onPageFinished fills it in.
        urlText.setText("");
        backButton = findViewById(R.id.backButton);
        forwardButton = findViewById(R.id.forwardButton);
        closeButton = findViewById(R.id.closeButton);

        // At the ends of history the back and forward buttons do nothing. Their enabled state is
        // refreshed after each page loads.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.loadbar);

        webView = findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        // Pages loaded here may run JavaScript and use DOM storage. Text is never drawn smaller
        // than 12.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMinimumFontSize(12);

        // "https" also starts with "http", so only other schemes, such as a file: URL, open
        // without the toolbar.
        if (!url.startsWith("http")) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            urlText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100. It is reset to 0 when a page finishes.
                progressBar.setProgress(newProgress);
            }

        });

        // Set web view client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                // After each load, the buttons' enabled state follows the history and the title
                // line shows the page title.
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
                urlText.setText(view.getTitle());
                progressBar.setProgress(0);
                // This is an exact, case-sensitive title match. Any other title brings the toolbar
                // back.
                if("Privacy policy".equals(view.getTitle())){
                    closeButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    forwardButton.setVisibility(View.GONE);
                    urlText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    forwardButton.setVisibility(View.VISIBLE);
                    urlText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Media-next moves forward only when it can. Otherwise the event goes to the
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        return true;
                    }
                }

                // Media-previous is always consumed: it goes back one page, or closes the activity
                // at the start of history.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        finish();
                        return true;
                    }
                }

                return super.shouldOverrideKeyEvent(view, event);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Set buttons visible when loading a new URL
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                urlText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the activity instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down acts, so one press moves back one page or closes the activity.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else {
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });

        // Treat a secondary (right) mouse button press as "back"
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The button state must equal BUTTON_SECONDARY exactly, so a press with another
                // button also held falls through unhandled.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish(); // Close the activity if no more pages to go back to
                    }
                    return true; // Consume the touch event
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
