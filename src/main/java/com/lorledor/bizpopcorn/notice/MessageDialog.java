/*
 * Shows an alert dialog holding a single text field, where OK runs a listener the caller supplies
 * and Cancel only dismisses. The two public builders differ only in their title string, and each
 * one replaces the dialog and text field members. getEditAnswer therefore reads whatever the most
 * recently built dialog holds, and it must come after a call to one of the builders, since the
 * field is null until then.
 */
package com.lorledor.bizpopcorn.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorledor.bizpopcorn.R;

public class MessageDialog {
	private Dialog dialog;

	private Context context;
	/**
	 * Set by each builder and read by getEditAnswer; null until a builder has run.
	 */
	private EditText editAnswer;
		 
	public MessageDialog(Context context) {
		this.context = context;
	}
	 
	public void send_message(DialogInterface.OnClickListener dialogOkClickListener) {

		String buttonOk = context.getResources().getString(R.string.notice_commit);
		String buttonCancel = context.getResources().getString(R.string.notice_cancel);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.send_notice, null);

		editAnswer = layout.findViewById(R.id.etAnswer);

		String dialogTitle = context.getResources().getString(R.string.question_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		// The caller's listener runs on OK and can call getEditAnswer to read the typed text;
		// AlertDialog closes itself after any of its buttons is pressed.
		builder.setPositiveButton(buttonOk, dialogOkClickListener);

		builder.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setTitle(dialogTitle);
		
		dialog = builder.create();
		// The keyboard request waits for the show callback so the text field is on screen when
		// input is asked for; SHOW_IMPLICIT marks it as a request the user did not explicitly
		// make.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editAnswer, InputMethodManager.SHOW_IMPLICIT);
			}
		 });
		 
		dialog.show();
	}

	/**
	 * Builds the same dialog as send_message, but titled with the answer_title string instead of
	 * question_title.
	 */
	public void admin_send_message(DialogInterface.OnClickListener dialogOkClickListener) {

		String buttonOk = context.getResources().getString(R.string.notice_commit);
		String buttonCancel = context.getResources().getString(R.string.notice_cancel);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.send_notice, null);

		editAnswer = layout.findViewById(R.id.etAnswer);

		String dialogTitle = context.getResources().getString(R.string.answer_title);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setPositiveButton(buttonOk, dialogOkClickListener);

		builder.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setTitle(dialogTitle);

		dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editAnswer, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		dialog.show();
	}

	public String getEditAnswer() {
		return editAnswer.getText().toString();
	}

}
