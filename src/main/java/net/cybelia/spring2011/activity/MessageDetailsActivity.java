/*
 * Shows one message passed in through the intent, either as an editable text field or as a
 * read-only view that can also show an image, an author line and an error-report button. open()
 * packs the MessageWrap and the editable flag into the intent, and onCreate reads them back. It
 * then calls setStatus to style the text field and displayMessage to fill and show or hide the
 * other views. Read-only mode also calls loadNativeAD, matched by destroyNativeAD in onDestroy.
 * Button taps all go through onClick, and a long press on the image web view goes through
 * onLongClick.
 */
package net.cybelia.spring2011.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.spring2011.R;
import net.cybelia.spring2011.data.MessageWrap;
import net.cybelia.spring2011.util.ClipboardUtils;
import net.cybelia.spring2011.util.NormalUtils;

public class MessageDetailsActivity extends BaseWebActivity implements View.OnClickListener, View.OnLongClickListener {

    private EditText mEditMessage;
    private TextView mTextAuthor;
    private WebView mWebImage;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mBtnShare;
    private TextView mBtnCopy;
    private TextView mBtnError;

    private MessageWrap mMessage;

    /** EditText 的 Padding */
    private int mEditPadding = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_message_details);

        // Read once here and reused by setStatus each time edit mode restores the framed input
        // background.
        mEditPadding = getResources().getDimensionPixelSize(R.dimen.edit_message_padding);

        mEditMessage = findViewById(R.id.editMessage);
        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mBtnShare = findViewById(R.id.btnShare);
        mBtnCopy = findViewById(R.id.btnCopy);
        mBtnError = findViewById(R.id.btnError);
        mWebImage = findViewById(R.id.webImage);
        mTextAuthor = findViewById(R.id.textAuthor);

        mWebImage.getSettings().setJavaScriptEnabled(true);
        // The client is attached before displayMessage calls loadWeb, so onPageFinished runs for
        // that load and wires the image clicks.
        mWebImage.setWebViewClient(mWebViewClient);

        mBtnBack.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnCopy.setOnClickListener(this);
        mBtnError.setOnClickListener(this);
        mWebImage.setOnLongClickListener(this);
        mWebImage.setBackgroundColor(getResources().getColor(R.color.window_background));
        mTextTitle.setText(R.string.details);

        previewWebImage(this, mWebImage);

        Intent intent = getIntent();
        if (intent != null) {
            // These keys must match the ones written by open().
            mMessage = (MessageWrap) intent.getSerializableExtra("extra_message");
            boolean editable = intent.getBooleanExtra("extra_editable", false);
            // When the message extra is absent, nothing is filled in and the screen stays open;
            // only a null intent finishes it.
            if (mMessage != null) {
                setStatus(editable);
                displayMessage(mMessage, editable);
                // Only read-only screens call loadNativeAD.
                if (!editable) {
                    loadNativeAD();
                }
            }
        } else {
            finish();
        }

        // Runs on every path, including right after finish().
        hiddenInputMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyNativeAD();
    }

    /**
     * Editable mode gets the selector background with equal padding on all four sides; read-only
     * mode drops both, so the text sits flush with no frame.
     */
    private void setStatus(boolean editable) {
        mEditMessage.setEnabled(editable);
        if (editable) {
            mEditMessage.setBackgroundResource(R.drawable.input_selector);
            mEditMessage.setPadding(mEditPadding, mEditPadding, mEditPadding, mEditPadding);
        } else {
            mEditMessage.setBackgroundColor(Color.TRANSPARENT);
            mEditMessage.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Image, author and error button show only in read-only mode.
     */
    private void displayMessage(MessageWrap message, boolean editable) {
        String content = message.getMessage();
        mEditMessage.setText(content);
        // Puts the cursor after the last character; for a 12-character message the selection index
        // is 12.
        mEditMessage.setSelection(mEditMessage.getText().length());

        final String imageUrl = message.getImageUrl();
        // The image appears only when there is a URL and the screen is read-only; in edit mode the
        // web view is always hidden.
        if (!TextUtils.isEmpty(imageUrl) && !editable) {
            String body = NormalUtils.getImageHtml(imageUrl);
            // addErrorImage runs only when getImageHtml returned markup; an empty body is still
            // passed to loadWeb.
            if (!TextUtils.isEmpty(body)) {
                body = NormalUtils.addErrorImage(body, "file:///android_asset/ic_default.png");
            }

            loadWeb(mWebImage, body);
            mWebImage.setVisibility(View.VISIBLE);
        } else {
            mWebImage.setVisibility(View.GONE);
        }

        final String author  = message.getAuthor();
        if (!TextUtils.isEmpty(author) && !editable) {
            mTextAuthor.setText(getString(R.string.recommend_author_format, author));
            mTextAuthor.setVisibility(View.VISIBLE);
        } else {
            mTextAuthor.setVisibility(View.GONE);
        }

        // The report button needs a positive column id and read-only mode; for example, a column
        // id of 0 hides it.
        if (message.getColumnId() > 0 && !editable) {
            mBtnError.setVisibility(View.VISIBLE);
        } else {
            mBtnError.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the field's current text, so in edit mode the user's changes are copied, not the
     * original message.
     */
    private void copy() {
        String message = mEditMessage.getText().toString();
        ClipboardUtils.copy(getBaseContext(), message);
        toast(getBaseContext(), R.string.copy_success);
    }

    private void share() {
        share(mEditMessage.getText().toString());
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the web view on the loaded image HTML
     * instead of following navigations.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setWebImageClick(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnShare) {
            share();
        } else if (v == mBtnCopy) {
            copy();
        } else if (v == mBtnError) {
            // Reports the message as received in the intent, not the text currently in the field.
            ReportErrorActivity.open(this, mMessage);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == mWebImage) {
            // The returned value tells the framework whether the long press was consumed.
            return displayWebImageMenu(mWebImage);
        }
        return false;
    }

	/**
	 * Builds the intent with the same extra keys that onCreate reads.
	 */
	public static final void open(Context context, MessageWrap message, boolean editable) {
		Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_editable", editable);
        context.startActivity(intent);
	}
}
