/*
 * Base dialog fragment that shows a web page in a dialog with no title bar that can be cancelled;
 * each subclass supplies only the address, through getLoadUrl. Once the view exists it binds the
 * WebView and makes a tap on the outer area dismiss the dialog. It loads the page only when
 * fragment arguments are present, and otherwise dismisses itself. The shared WebViewClient shows
 * and hides the activity's progress wheel as pages start, finish or fail. It also cancels pages
 * with certificate errors and closes the dialog when the page navigates to the close-popup
 * address.
 */
package it.cytazo.ipetrolifera.fragments.dialogs.abstracts;

import android.app.AlertDialog;
import android.app.Dialog;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.fragments.dialogs.BaseDialogFragment;
import it.cytazo.ipetrolifera.helper.WebViewHelper;

/**
 * Dialog that shows an informational web page.
 */
public abstract class AbstractWebViewInfoDialog extends BaseDialogFragment {

	private static final String KEY_CATALOG_CODE = ".key_catalog_code";
	private static final String KEY_POSITION = ".key_position";
	private static final String KEY_TYPE = ".key_type";
	private static final String KEY_PRIZE_CODE = ".key_prize_code";

	/**
	 * Assigned in onViewCreated before loadUrl is called, so the client callbacks that use it,
	 * such as onPageFinished, run after it is set.
	 */
	public WebView mInfoWebView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = new Dialog(getActivity(), R.style.GeneralDialogStyle);

		// This hides the caption of the dialog
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both the back key and a touch outside the window cancel the dialog.
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);

		return d;
	}

	protected abstract String getLoadUrl();

	@Override
	protected void onDialogInflated(View rootView) {}

	@Override
	protected int getContentResourceId() {
		return R.layout.dialog_info_web_view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mInfoWebView = (WebView) view.findViewById(R.id.info_dialog_web_view);

		view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Only a non-null arguments bundle is needed to load the page; its contents are not read
		// here. Without arguments the dialog closes, and dismissAllowingStateLoss avoids an
		// exception if the state was already saved.
		Bundle arguments = getArguments();
		if (arguments != null) {
			// wire the webview client and load the page
			WebViewHelper.decorateWebView(mInfoWebView, mWebViewClient, true);

			mInfoWebView.loadUrl(getLoadUrl());
		} else {
			dismissAllowingStateLoss();
		}
	}

	// WEB VIEW CLIENTS
	public WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The activity callback may be detached or no longer running when the page reports
			// back, so every callback checks both before touching the progress wheel.
			if (mActivityCallback != null && mActivityCallback.isRunning()) {
				// hide progress
				mActivityCallback.hideProgressWheel();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// Stop loading and inform the user about the invalid certificate
			handler.cancel();
			// The alert has no click listener and only informs the user; the web dialog itself
			// stays open after the load is cancelled.
			new AlertDialog.Builder(getActivity()).setMessage(R.string.alert_error_ssl_cert_invalid)
												  .setPositiveButton(getResources().getString(R.string.ok), null)
												  .create()
												  .show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// show progress
			if (mActivityCallback != null && mActivityCallback.isRunning()) {
				mActivityCallback.showProgressWheel();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// hide progress
			if (mActivityCallback != null && mActivityCallback.isRunning()) {
				mActivityCallback.hideProgressWheel();

				// Focus moves into the page only on the branch where the callback is running and
				// the progress wheel was hidden.
				mInfoWebView.requestFocus(View.FOCUS_DOWN);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL starting with the close-popup address closes the dialog, and returning true
			// stops the WebView from loading it. Every other URL is passed to
			// WebViewHelper.manageCommonUrls, whose result tells the WebView whether that URL was
			// handled.
			if (url.startsWith("http://closepopup.html")) {
				dismissAllowingStateLoss();
				return true;
			} else {
				return WebViewHelper.manageCommonUrls(url, mActivityCallback);
			}
		}
	};
}
