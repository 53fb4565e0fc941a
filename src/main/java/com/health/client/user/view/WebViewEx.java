/*
 * Wraps WebView in a fixed configuration and relays its page, progress, title, JavaScript dialog,
 * download, file chooser and scroll events to three optional listeners set by the caller. Each
 * constructor runs setupWebView, which installs the inner chrome and view clients. Those clients,
 * and the download and scroll hooks, check their listener for null and fall back to default
 * WebView behavior when it is absent. callJSFunction runs page code through a javascript: URL,
 * toggleWebViewState pauses or resumes the view, and onDestory tears the view down and clears
 * cookies.
 */
package com.health.client.user.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

//专门用来加载本地和 Url 的
@SuppressLint("SetJavaScriptEnabled")
public class WebViewEx extends WebView implements DownloadListener {
	/**
	 * Receives page, progress, title, dialog and download callbacks; while it is null the defaults
	 * apply.
	 */
	private PTWebViewListener mPTWebViewListener;
	private OnFileChoosedListener mOnFileChoosedListener;
	private OnScrollChangedListener mOnScrollChangedListener;
	private Context mContext;

	public WebViewEx(Context context) {
		super(context);
		mContext = context;
		setupWebView(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setupWebView(context);
	}

	public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setupWebView(context);
	}

	@SuppressLint("NewApi")
	private void setupWebView(Context context) {
		// Each view starts with empty history and cache, and with LOAD_NO_CACHE below each load
		// fetches fresh content; any exception from clearing is ignored so setup still runs.
		try {
			this.clearHistory();
			this.clearCache(true);
		} catch (Exception e) {
		}

		this.setWebChromeClient(new BTWebChromeClient());
		this.setWebViewClient(new PTWebVewClient());
		// The view is its own download listener, so downloads reach onDownloadStart and from there
		// mPTWebViewListener.
		this.setDownloadListener(this);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setSupportZoom(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setUseWideViewPort(true);

		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// setDisplayZoomControls exists from API 11 on; turning it off hides the on-screen
		// buttons, while pinch zoom enabled by setBuiltInZoomControls keeps working.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getSettings().setDisplayZoomControls(false);
		}
	}

	public void setOnFileChoosedListener(
			OnFileChoosedListener onFileChoosedListener) {
		mOnFileChoosedListener = onFileChoosedListener;
	}

	/**
	 * Parameters are inserted as raw text, so string arguments must carry their own quotes. With
	 * function show and params 1 and 'a', this loads javascript:show(1, 'a');. An empty function
	 * name does nothing, and null or no params give show();.
	 */
	public void callJSFunction(String function, String... params) {
		if (!TextUtils.isEmpty(function)) {
			StringBuilder builder = new StringBuilder();
			int i = 0;
			builder.append("javascript:" + function + "(");
			if (params != null && params.length > 0) {

				// Joins every parameter but the last with ", " and skips empty ones; the loop
				// leaves i at params.length - 1, which then picks the last parameter, appended
				// with no separator. The params a, empty and c give a, c.
				for (i = 0; i <= params.length - 2; i++) {
					if (!TextUtils.isEmpty(params[i]))
						builder.append(params[i] + ", ");
				}

				builder.append(params[i]);
			}
			builder.append(");");

			this.loadUrl(builder.toString());
		}
	}

	/**
	 * The listener is called after the base class updates its scroll state; l and t are the new
	 * horizontal and vertical offsets.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.OnScrollChanged(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedListener(
			OnScrollChangedListener onScrollChangedListener) {
		mOnScrollChangedListener = onScrollChangedListener;
	}

	public void setPTWebViewListener(PTWebViewListener ptWebViewListener) {
		mPTWebViewListener = ptWebViewListener;
	}

	/**
	 * An exception from the base interception is swallowed and reported as not intercepting,
	 * instead of propagating out of touch dispatch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if (mPTWebViewListener != null) {
			mPTWebViewListener.onDownloadStart(url, userAgent,
					contentDisposition, mimetype, contentLength);
		}
	}

	/**
	 * Finds onPause or onResume on WebView by reflection and invokes it on this view; any failure,
	 * such as a missing method, is ignored and leaves the state as it was.
	 */
	public void toggleWebViewState(boolean isPaused) {
		Class<?> c;
		try {
			c = Class.forName("android.webkit.WebView");

			if (isPaused) {
				Method onpause = c.getMethod("onPause", new Class[]{});
				onpause.invoke(this, new Object[]{});
			} else {
				Method onresume = c.getMethod("onResume", new Class[]{});
				onresume.invoke(this, new Object[]{});
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Cache and history are cleared before destroy, because the view must not be used after it.
	 * removeAllCookie acts on the process-wide CookieManager, so every WebView in the app loses
	 * its cookies.
	 */
	public void onDestory() {
		try {
			this.clearCache(true);
			this.clearHistory();
			this.destroy();
			CookieManager cm = CookieManager.getInstance();
			cm.removeAllCookie();
		}catch (Exception e){
		}
	}


	/**
	 * Percent values for setTextZoom, where 100 is the default text size and 150 makes text half
	 * again as large.
	 */
	public static class ZoomSize {
		public static final int LARGER = 150;
		public static final int LARGE = 125;
		public static final int NOMAL = 100;
		public static final int SMALL = 75;
	}

	public void setTextSize(WebSettings.TextSize textSize) {
		this.getSettings().setTextSize(textSize);
	}

	/**
	 * scale is a percentage, such as one of the ZoomSize values.
	 */
	public void setTextZoom(int scale) {
		this.getSettings().setTextZoom(scale);

	}

	/**
	 * Dialog and file chooser callbacks return true only when a listener exists. True tells
	 * WebView that the listener owns the JsResult or ValueCallback and will complete it; false
	 * leaves WebView's default handling in place.
	 */
	private class BTWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onProgressChanged(WebViewEx.this,
						newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onReceivedTitle(WebViewEx.this, title);
			}
		}

		/**
		 * Chooser path on API 21 and newer; once true is returned, the listener must deliver a
		 * value to filePathCallback.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(filePathCallback,
						fileChooserParams);
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onJsAlert(WebViewEx.this, url, message,
						result);
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   JsResult result) {
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onJsConfirm(WebViewEx.this, url, message,
						result);
				return true;
			}
			return false;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
								  String defaultValue, JsPromptResult result) {
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onJsPrompt(WebViewEx.this, url, message,
						defaultValue, result);
				return true;
			}
			return false;
		}

		/**
		 * These overloads serve the single-Uri callback; the one-argument form passes an empty
		 * accept type, and the three-argument form drops capture.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(uploadMsg, "");
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(uploadMsg, acceptType);
			}
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			if (mOnFileChoosedListener != null) {
				mOnFileChoosedListener.onFileChoose(uploadMsg, acceptType);
			}
		}

	}

	/**
	 * Forwards navigation and page lifecycle events, passing the outer WebViewEx as the view.
	 */
	private class PTWebVewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With no listener, returning false lets WebView load the URL itself.
			if (mPTWebViewListener != null) {
				return mPTWebViewListener.shouldOverrideUrlLoading(
						WebViewEx.this, url);
			}

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onPageStarted(WebViewEx.this, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mPTWebViewListener != null) {
				mPTWebViewListener.onPageFinished(WebViewEx.this, url);
			}
		}

		/**
		 * SSL and load errors get only the default WebViewClient handling and are not forwarded.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Each method mirrors a WebView callback but receives the WebViewEx. The three dialog methods
	 * return nothing because the chrome client has already told WebView the dialog is handled, so
	 * the implementer must confirm or cancel the result.
	 */
	public interface PTWebViewListener {
		boolean shouldOverrideUrlLoading(WebViewEx view, String url);

		void onPageStarted(WebViewEx view, String url, Bitmap favicon);

		void onPageFinished(WebViewEx view, String url);

		void onProgressChanged(WebViewEx view, int newProgress);

		void onReceivedTitle(WebViewEx view, String title);

		void onJsAlert(WebViewEx view, String url, String message,
					   JsResult result);

		void onJsConfirm(WebViewEx view, String url, String message,
						 JsResult result);

		void onJsPrompt(WebViewEx view, String url, String message,
						String defaultValue, JsPromptResult result);

		void onDownloadStart(String url, String userAgent,
							 String contentDisposition, String mimetype, long contentLenght);
	}

	/**
	 * The first overload serves the single-Uri chooser path and the second the Uri[] path with
	 * FileChooserParams.
	 */
	public interface OnFileChoosedListener {
		void onFileChoose(ValueCallback<Uri> callback, String acceptType);

		void onFileChoose(ValueCallback<Uri[]> filePathCallback,
						  WebChromeClient.FileChooserParams fileChooserParams);
	}

	/**
	 * Receives the new and previous scroll offsets from onScrollChanged.
	 */
	public interface OnScrollChangedListener {
		void OnScrollChanged(int l, int t, int oldl, int oldt);
	}
}
