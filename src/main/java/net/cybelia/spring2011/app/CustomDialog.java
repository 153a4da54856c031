/*
 * Progress dialog with an indeterminate indicator and a message from a resource; the user cannot
 * cancel it, so it must be dismissed from code.
 */
package net.cybelia.spring2011.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class CustomDialog extends ProgressDialog {

	public CustomDialog(Context context, int messageId) {
		super(context);
		setMessage(context.getText(messageId));
		setIndeterminate(true);
		setCancelable(false);
	}
}
