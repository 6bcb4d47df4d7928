/*
 * Builds a dialog whose setters work both before and after show(). Each setter stores its value in
 * a field and pushes it to the view only once onCreate has looked the views up; onCreate then
 * replays every stored value through the same setters. Button taps reach onClick, which hands the
 * dialog to the confirm or cancel listener, or dismisses it when that listener is null.
 */
package com.welvonor.eopen.alert.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.R;

/**
 * The app's alert: a message, an optional second line, an optional input field and one or two
 * buttons. Values set before show() are applied when the dialog is created.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/** setIsPassword("1") hides the input as a password; any other value shows plain text. */
	public static final String PASSWORD = "1";

	/** 3: a warning (the only kind the app shows) */
	private int mAlertType;
	/**
	 * These fields hold the values onCreate replays, so a setter called before show() is not lost,
	 * and they keep whatever each setter last received.
	 */
	private String mContentText;
	private String mMsgText;
	private String mHintText;
	private String mIsPassword;
	private String mConfirmText;
	private String mCancelText;
	private boolean mShowCancel;

	/**
	 * These stay null until onCreate runs. Every setter tests its view for null, so a call made
	 * earlier only records the value.
	 */
	private TextView mContentTextView;
	private TextView mMsgTextView;
	private EditText mEditText;
	private Button mConfirmButton;
	private Button mCancelButton;

	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.DialogStyle);
		mAlertType = alertType;
		// The back key cancels the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_sweet_alert_dialog);
		mContentTextView = (TextView) findViewById(R.id.sweet_content_text);
		mMsgTextView = (TextView) findViewById(R.id.sweet_msg_text);
		mEditText = (EditText) findViewById(R.id.sweet_edit_text);
		mConfirmButton = (Button) findViewById(R.id.sweet_confirm_button);
		mCancelButton = (Button) findViewById(R.id.sweet_cancel_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// These calls must come after the findViewById lookups, because each setter touches its
		// view only when the view field is non-null.
		setContentText(mContentText);
		setMsgtext(mMsgText);
		setHintText(mHintText);
		setIsPassword(mIsPassword);
		setConfirmText(mConfirmText);
		setCancelText(mCancelText);
		showCancelButton(mShowCancel);
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null) {
			// A null message shows as empty text, whereas a null second line is hidden.
			mContentTextView.setText(text == null ? "" : text);
		}
		return this;
	}

	/** A second line under the message. */
	public SweetAlertDialog setMsgtext(String text) {
		mMsgText = text;
		if (mMsgTextView != null) {
			mMsgTextView.setText(text == null ? "" : text);
			mMsgTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	/** Shows the input field with this hint. */
	public SweetAlertDialog setHintText(String hint) {
		mHintText = hint;
		if (mEditText != null) {
			mEditText.setHint(hint);
			// A null hint hides the field, so the dialog has no input unless setHintText got a
			// non-null value; an empty string still shows it.
			mEditText.setVisibility(hint == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setIsPassword(String isPassword) {
		mIsPassword = isPassword;
		if (mEditText != null) {
			// Calling equals on the constant lets a null value fall through to plain text instead
			// of throwing.
			if (PASSWORD.equals(isPassword)) {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		return this;
	}

	/** The text typed in the input field, trimmed; "" when there is none. */
	public String getEditText() {
		if (mEditText == null) {
			return "";
		}
		// Before onCreate this returns "". After it, the typed text is trimmed, e.g. "  12 " gives
		// "12".
		return mEditText.getText().toString().trim();
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		// A null text leaves the layout's own label on the button instead of clearing it.
		if (mConfirmButton != null && text != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelButton != null && text != null) {
			mCancelButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// A listener that is set replaces the default dismiss, so it must call dismiss() itself if
		// the dialog should close.
		if (v.getId() == R.id.sweet_cancel_button) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v.getId() == R.id.sweet_confirm_button) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		}
	}
}
