/*
 * Shows a web page, or translated asset content, in a WebView. Intent extras set through open and
 * createIntent switch the title bar, ads and text-size button on or off. onCreate reads the
 * extras, then either loads the URL directly or runs TranslateDataTask, which reads and translates
 * the content off the main thread and loads the result. The WebViewClient and WebChromeClient
 * drive the progress bar and title, keep http(s) links in this WebView, and hand other schemes and
 * downloads to openBrowser. Long presses go to the inherited image menu, and Back steps through
 * web history first. Lifecycle calls are mirrored onto the WebView, which is destroyed in
 * onDestroy.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.TranslateUtils;

public class BrowserActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Extra keys shared by createIntent and onCreate. Both sides must use the same constants, or
     * the values fall back to the defaults in onCreate.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_DISPLAY_TITLE = "extra_display_title";
    private static final String EXTRA_DISPLAY_WEB_TITLE = "extra_display_web_title";
    private static final String EXTRA_DISPLAY_ADS = "extra_display_ads";
    private static final String EXTRA_TRANSLATE = "extra_translate";
    private static final String EXTRA_CONTENT_SIZE = "extra_content_size";

    private ProgressBar mProgress;
    private WebView mWebContent;
    private RelativeLayout mGroupTitle;
    private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    private TextView mTextTitle;

    private String mTitle;
    private String mUrl;
    /**
     * These initial values apply only when there is no Intent; with one, the getBooleanExtra
     * defaults in onCreate, which are the same values, take over.
     */
    private boolean mDisplayTitle = false;
    /**
     * When true, the page's own title takes priority over mTitle in onPageFinished and
     * onReceivedTitle.
     */
    private boolean mDisplayWebTitle = true;
    private boolean mTranslate = false;

    private boolean mContentSize = false;

    private boolean mDisplayAds = false;
    /**
     * Zoom percentages indexed by the configured content text-size index. They are loaded only
     * when the text-size button is enabled, and only that button's path reads them.
     */
    private int[] mContentTextSizeValues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        mProgress = findViewById(R.id.progressbar);
        mWebContent = findViewById(R.id.webContent);
        mGroupTitle = findViewById(R.id.groupTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mBtnRight = findViewById(R.id.btnRight);
        mTextTitle = findViewById(R.id.textTitle);

        mWebContent.setBackgroundColor(getResources().getColor(R.color.window_background));
        mWebContent.setWebChromeClient(mWebChromeClient);
        mWebContent.setWebViewClient(mWebViewClient);
        mBtnBack.setOnClickListener(this);
        // JavaScript and DOM storage are enabled before any load below, so the first page already
        // runs with them.
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setDomStorageEnabled(true);
        // Downloads are not handled inside the activity; each one is handed to openBrowser.
        mWebContent.setDownloadListener(new MyDownLoadListener());
        mWebContent.setOnKeyListener(mOnKeyListener);
        mWebContent.setOnLongClickListener(this);

        // Placeholder title, kept until onReceivedTitle or onPageFinished replaces it.
        mTextTitle.setText(R.string.loading_page);

        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra(EXTRA_TITLE);
            mUrl = intent.getStringExtra(EXTRA_URL);
            mDisplayTitle = intent.getBooleanExtra(EXTRA_DISPLAY_TITLE, false);
            mDisplayWebTitle = intent.getBooleanExtra(EXTRA_DISPLAY_WEB_TITLE, true);
            mDisplayAds = intent.getBooleanExtra(EXTRA_DISPLAY_ADS, false);
            mTranslate = intent.getBooleanExtra(EXTRA_TRANSLATE, false);
            mContentSize = intent.getBooleanExtra(EXTRA_CONTENT_SIZE, false);

            // With translation on, mUrl is passed to readAsset instead of being loaded, and the
            // translated HTML is shown when the task finishes. Otherwise a null URL leaves the
            // page blank.
            if (mTranslate) {
                translateData();
            } else {
                if (null != mUrl) {
                    mWebContent.loadUrl(mUrl);
                }
            }

            if (mContentSize) {
                mBtnRight = findViewById(R.id.btnRight);
                mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
                mBtnRight.setOnClickListener(this);
                mBtnRight.setVisibility(View.VISIBLE);

                mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);

                int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
                // The stored index picks the zoom percentage; for example, with values {80, 100,
                // 120}, index 2 sets the text zoom to 120%.
                mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
            }

            if (mDisplayTitle) {
                mGroupTitle.setVisibility(View.VISIBLE);
            } else {
                mGroupTitle.setVisibility(View.GONE);
            }
        }

        // Checked outside the Intent block, so with no Intent the default false means no ad is
        // loaded.
        if (mDisplayAds) {
            loadNativeAD();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the WebView pause and resume its own processing, such as JavaScript, together with
        // the activity.
        mWebContent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebContent.onPause();
    }

    private void translateData() {
        new TranslateDataTask().execute();
    }

    /**
     * Shows the progress bar, reads and translates the content in the background, then hides the
     * bar and loads the result.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Both the asset read and the translation run off the UI thread. mUrl is read when the
            // task runs, not when it is created.
            String html = readAsset(mUrl);
            return TranslateUtils.translate(getBaseContext(), html);
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // The WebViewClient callbacks then show and hide the progress bar again for this load.
            loadWeb(mWebContent, html);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the WebView never navigates on its own: http and
            // https links are reloaded in this same view, other schemes go to openBrowser, and a
            // null URL is dropped.
            if (url != null) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // 唤醒其他应用，百分享等
                    openBrowser(url);
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Only when the opened page URL contains a specific host string do requests matching
            // either of two ad-script patterns get a blank PNG from assets instead of the network.
            // If the asset can't be opened, the default response is used.
            if (mUrl.contains("pgyer.com") && !TextUtils.isEmpty(url)
                    && (url.contains("googleads.g.doubleclick.net") || url.contains("adAdsense.js"))) {
                try {
                    return new WebResourceResponse("image/png", "utf-8", getAssets().open("blank_picture.png"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new navigation, including links followed inside the page, brings back the
            // progress bar and the loading placeholder title.
            mProgress.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.loading_page);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
            // The page title is used when allowed and non-empty; otherwise mTitle is used, which
            // the short open overload passes as null.
            if (mDisplayWebTitle) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    mTextTitle.setText(title);
                } else {
                    setTitle(mTitle);
                    mTextTitle.setText(mTitle);
                }
            } else {
                setTitle(mTitle);
                mTextTitle.setText(mTitle);
            }
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            // When page script closes the window, the cache and back history are wiped.
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            mProgress.setProgress(newProgress);
            // Activity.setProgress takes 0 to 10000, so the WebView's 0–100 value is scaled; for
            // example, 45 becomes 4500.
            setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Sets the title as soon as the page reports one, ahead of onPageFinished. An empty
            // title is ignored, so the placeholder stays.
            if (mDisplayWebTitle && !TextUtils.isEmpty(title)) {
                setTitle(title);
                mTextTitle.setText(title);
            }
        }
    };

    private class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            openBrowser(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is destroyed and the field nulled; the null check skips this when the view has
        // already been released.
        if (mWebContent != null) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }

        if (mDisplayAds) {
            destroyNativeAD();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnRight == v) {
            // The button gets this listener only when the text-size option is enabled, so
            // mContentTextSizeValues is loaded whenever this runs.
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            // Called by the text-size dialog; it re-reads the stored index and applies the
            // matching zoom to the current page.
            int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
        }
    };

    @Override
    public boolean onLongClick(View v) {
        if (mWebContent == v) {
            // The result of displayWebImageMenu decides whether the long press is consumed.
            return displayWebImageMenu(mWebContent);
        }

        return false;
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled, so one Back press steps back one page. With no history,
            // returning false lets the activity handle Back and close.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 能返回，则返回
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebContent.canGoBack()) {
                    mWebContent.goBack();
                    return true;
                }
            }
            return false;
        }
    };

    public static void open(Context context, String title, String url, boolean displayTitle,
            boolean displayWebTitle, boolean displayAds, boolean translate, boolean contentSize) {
        Intent intent = createIntent(context, title, url, displayTitle, displayWebTitle, displayAds, translate, contentSize);

        // Any exception from startActivity is printed and swallowed, so callers get no sign of
        // failure.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void open(Context context, String url, boolean displayTitle, boolean displayAds, boolean translate, boolean contentSize) {
        // Shorthand with no fixed title and the page's own title enabled.
        open(context, null, url, displayTitle, true, displayAds, translate, contentSize);
    }

    private static Intent createIntent(Context context, String title, String url, boolean displayTitle,
            boolean displayWebTitle, boolean displayAds, boolean translate, boolean contentSize) {
        Intent intent = new Intent(context, BrowserActivity.class);

        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_DISPLAY_TITLE, displayTitle);
        intent.putExtra(EXTRA_DISPLAY_WEB_TITLE, displayWebTitle);
        intent.putExtra(EXTRA_TRANSLATE, translate);
        intent.putExtra(EXTRA_DISPLAY_ADS, displayAds);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CONTENT_SIZE, contentSize);

        return intent;
    }

}
