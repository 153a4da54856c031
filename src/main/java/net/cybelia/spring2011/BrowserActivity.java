/*
 * Shows a URL passed in an intent's data inside an embedded WebView, with an optional title bar.
 * It can instead first run a background task that fetches and translates the page and loads the
 * resulting HTML. onCreate wires up the view clients, reads the extras that createIntent writes,
 * and chooses between direct loading and translation. Links and downloads the view should not
 * handle go to openBrowser, which asks another app to open them. Progress callbacks drive the
 * progress bar and the window title, and onDestroy clears and destroys the WebView, leaving the
 * field null.
 */
package net.cybelia.spring2011;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.spring2011.util.AbstractAsyncTask;
import net.cybelia.spring2011.util.TranslateUtils;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
	protected static final int LOADING_DIALOG = R.string.loading;

	private WebView mWebView;
	private ProgressBar mProgress;
	private TextView mTextTitle;
	private RelativeLayout mGroupTitle;
	private ImageButton mBtnBack;

	private String mNewsUrl;
	private boolean mHasTitle = false;
	private boolean mTranslate = false;

	/**
	 * The URL goes in the data and the two flags go in extras that onCreate reads back under the
	 * same keys. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity.
	 */
	public static Intent createIntent(Context context, String url, boolean hasTitle, boolean translate) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("has_title", hasTitle);
		intent.putExtra("translate", translate);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		return intent;
	}

	/**
	 * Back goes through the WebView's history first. False is returned only when there is no
	 * earlier page, so the activity then handles back as usual.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
			}

			return false;
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		// Returning true for every URL means the WebView never navigates by itself. http and https
		// are reloaded into this view, any other scheme (for example mailto:) is handed to another
		// app, and a null URL is consumed and ignored.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					openBrowser(url);
				}
			}
			return true;
		}
	};

	/**
	 * A failed start, such as a scheme no app handles, is caught and shown as a toast instead of
	 * crashing the activity.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			toast(getBaseContext(), R.string.dont_open_label);
		}
	}

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onCloseWindow(WebView window) {
			mWebView.clearCache(true);
			mWebView.clearHistory();
			super.onCloseWindow(window);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgress.setProgress(newProgress);
			setProgress(newProgress * 100);

			String title = view.getTitle();
			// Until the page supplies a title, the "loading" text set in onCreate stays.
			if (!TextUtils.isEmpty(title)) {
				setTitle(title);
				mTextTitle.setText(title);
			}

			if (newProgress == 100) {
				mProgress.setVisibility(View.GONE);
			} else {
				mProgress.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Any start failure is only logged, so callers get no signal that the page did not open.
	 */
	public static void openUrl(Context context, String url, boolean hasTitle, boolean translate) {
		Intent intent = createIntent(context, url, hasTitle, translate);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_browser);

		mProgress = (ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webView);
		mGroupTitle = (RelativeLayout) findViewById(R.id.groupTitle);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		mBtnBack.setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setDownloadListener(new MyDownLoadListener());
		mWebView.setOnKeyListener(mOnKeyListener);

		Intent intent = getIntent();
		// Without a data URL nothing is loaded and the title group keeps its layout visibility.
		if (intent != null && intent.getData() != null) {
			mNewsUrl = intent.getData().toString();
			mHasTitle = intent.getBooleanExtra("has_title", false);
			mTranslate = intent.getBooleanExtra("translate", false);

			// Translation runs only when it was requested and the device locale is supported;
			// otherwise the URL loads directly.
			if (mTranslate && TranslateUtils.supportLaunguageAndCountry(getBaseContext())) {
				TranslateDataTask task = new TranslateDataTask();
				task.execute();
			} else {
				if (mNewsUrl != null) {
					mWebView.loadUrl(mNewsUrl);
				}
			}

			mGroupTitle.setVisibility(mHasTitle ? View.VISIBLE : View.GONE);
		}

		// This runs after the load has started, and onProgressChanged replaces it once the page
		// reports a title.
		mTextTitle.setText(R.string.loading);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field lets TranslateDataTask's own mWebView check skip loading into a
		// destroyed view.
		if (mWebView != null) {
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.destroy();
			mWebView = null;
		}
	}

	private class MyDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			openBrowser(url);
		}
	}

	private class TranslateDataTask extends AbstractAsyncTask<Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the UI thread: the content obtained for mNewsUrl is passed to
			// TranslateUtils.translate, and the translated HTML is the result.
			String content = getAssetHtml(mNewsUrl);
			return TranslateUtils.translate(getBaseContext(), content);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}

			// An empty or null result leaves the WebView blank. The HTML is given a fixed http
			// base URL, so relative links in it resolve against that address.
			if (!TextUtils.isEmpty(result)) {
				if (mWebView != null) {
					mWebView.loadDataWithBaseURL("http://bbs.huluxia.com", result, "text/html", "utf-8", "http://bbs.huluxia.com");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}
	}
}
