/*
 * Builds its view in onCreate from the flag and listener set beforehand, so setSingle and
 * setOnClickBottomListener are chained before show. Each of the four clickable views forwards to
 * one method of OnClickBottomListener and does nothing when no listener is set. No click handler
 * here dismisses the dialog, and back and outside taps are turned off, so the listener alone
 * decides when it closes.
 */
package com.ralnoro.sprb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralnoro.sprb.R;

/**
 * The agreement dialog: a message with links to the privacy policy and the user agreement, and
 * agree / decline buttons (agree only when single). It closes only through its buttons.
 */
public class CommonDialog extends Dialog {

	/**
	 * Read only in onCreate, which runs on the first show; changing it later does not change the
	 * buttons.
	 */
	private boolean isSingle = false;
	/**
	 * May stay null; every click handler checks it first.
	 */
	private OnClickBottomListener onClickBottomListener;

	public CommonDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog_layout);
		// With back and outside taps ignored, only the listener can close the dialog, by calling
		// dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		TextView positive = (TextView) findViewById(R.id.positive);
		TextView negtive = (TextView) findViewById(R.id.negtive);
		// The decline button and its divider line are hidden together, so a single dialog shows no
		// line leading to nothing.
		negtive.setVisibility(isSingle ? View.GONE : View.VISIBLE);
		findViewById(R.id.column_line).setVisibility(isSingle ? View.GONE : View.VISIBLE);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onPositiveClick();
				}
			}
		});
		negtive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onNegtiveClick();
				}
			}
		});
		findViewById(R.id.secret_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onTextViewClick();
				}
			}
		});
		findViewById(R.id.user_agreement_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickBottomListener != null) {
					onClickBottomListener.onUserAgreementViewClick();
				}
			}
		});
	}

	/** Single: only the agree button. */
	public CommonDialog setSingle(boolean single) {
		isSingle = single;
		// Returns this so the setters chain.
		return this;
	}

	public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
		this.onClickBottomListener = onClickBottomListener;
		return this;
	}

	/**
	 * Every implementer must supply all four methods; a click on a view calls only its own one.
	 */
	public interface OnClickBottomListener {
		/** 同意 */
		void onPositiveClick();

		/** 不同意 */
		void onNegtiveClick();

		/** 《隐私政策》 */
		void onTextViewClick();

		/** 《用户协议》 */
		void onUserAgreementViewClick();
	}
}
