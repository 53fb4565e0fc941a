/*
 * Hosts a web page in a WebViewEx whose title bar, JavaScript bridge and exit behaviour are chosen
 * by the integer web type passed in the launching intent. onCreate reads the URL and extras, wires
 * the WebViewEx callbacks, sets up the title-bar buttons for the type, and only then loads the
 * URL. After each page load, the progress animation runs and the title bar is refreshed; for the
 * paged types 2, 3 and 4, a "(current/total)" counter parsed from the page title switches the
 * buttons between next, save or close, and previous. The page reports back through the "callback"
 * interface to submit surveys, report edits or ask to leave; these calls set activity results and
 * may send an IM message to the doctor. File-chooser requests from the page are held in upload
 * callbacks until a picker or camera result, a dialog cancel or a permission result answers them.
 */
package com.health.client.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.client.common.BaseActivity;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.item.SurveyInfo;
import com.health.client.common.utils.AppManager;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.GsonUtil;
import com.health.client.common.utils.ImageUtil;
import com.health.client.common.utils.PermissionUtil;
import com.health.client.common.view.BaseDialog;
import com.health.client.common.view.TitleBar;
import com.health.client.user.activity.Launcher;
import com.health.client.user.activity.LoginActivity;
import com.health.client.user.activity.MainActivity;
import com.health.client.user.engine.PTEngine;
import com.health.client.user.im.SendMessageUtil;
import com.health.client.user.utils.Constant;
import com.health.client.user.view.QuestionBackDialog;
import com.health.client.user.view.SharePopupWindow;
import com.health.client.user.view.WebViewEx;
import com.health.client.user.view.WebViewProgressBar;
import com.health.core.domain.common.InfoRes;
import com.health.core.domain.news.NewsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WebActivity extends BaseActivity implements
		WebViewEx.OnFileChoosedListener {

	private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Request codes for the gallery picker and the camera; onActivityResult handles both in one
     * shared branch, while the edit-page relaunch uses request code 215.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    private TitleBar mTitleBar;
	/**
	 * Handler message that advances the progress bar one step at a time, 20 ms apart, until the
	 * bar reports 110 or more.
	 */
	protected static final int MSG_PROGRESS = 1;

	private WebViewEx mWebView;
	private WebViewProgressBar mWebViewProgressBar;

	private String mUrl;
	/**
	 * Selects the behaviour: 2, 3 and 4 are paged forms driven by the title counter, 5 preloads a
	 * news picture for sharing, 6 prepares the photo directory, and 7 shows an edit icon; any
	 * other value gets only the default back handling.
	 */
	private int mWebType;
    /**
     * Set in onDestroy so that a late onPageStarted callback no longer touches the title bar.
     */
    private boolean mDestory = false;

    /**
     * Kept so ImageUtil.retrievePath can resolve the picked or captured file when the activity
     * result arrives.
     */
    private Intent mSourceIntent;
    /**
     * Pending file-chooser callbacks: one form takes a single Uri, the other an array. Each is
     * answered once with onReceiveValue, with null when nothing was chosen, and is then cleared.
     */
    private ValueCallback<Uri> mUploadMsg;
    public ValueCallback<Uri[]> mUploadMsgForAndroid5;
	/**
	 * Maps each URL to the last title received for it, so a back navigation can restore the title
	 * before the page reports its own.
	 */
	private HashMap<String, String> mWebTitles;

	private View mParent;
	private ImageView mIvEdit;
	private Button mLeftView;
	private Button mRightView;
	/**
	 * Stays false until the first onPageFinished; the type 2 next button ignores taps until then.
	 */
	private boolean mCanClick = false;

	private SharePopupWindow mSharePopupWindow;
	/**
	 * Article picture loaded in the background for type 5; it becomes the 150x150 share thumbnail.
	 */
	private Bitmap mBitmap;
	private IWXAPI mIwxApi;

	/**
	 * Index into the health news list, from the "data" extra; used for the type 5 preload and for
	 * sharing.
	 */
	private int position = 0;

	/**
	 * From the "type" extra; 1 or 2 picks the edit URL, the submit path and the IM message title;
	 * other values skip those branches.
	 */
	private int pageType = 0;
	/**
	 * Starts as the "id" extra and is overwritten by the info field of a submitres response before
	 * the IM message is built.
	 */
	private String surveyId = "";
	/**
	 * Read only for type 2, from the "tag" extra; it chooses between the cancel confirmation and
	 * QuestionBackDialog, and in submitres between finishing with a result and opening
	 * MainActivity.
	 */
	private boolean isFromMyHealth = false;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDestory = false;
		
		Intent intent = getIntent();
		if (intent != null) {
			mUrl = intent.getStringExtra("web_url");
			mWebType = intent.getIntExtra("web_type", 0);
			position = intent.getIntExtra("data", 0);
			pageType = intent.getIntExtra("type", 0);
			surveyId = intent.getStringExtra("id");
			// A missing or empty URL falls back to a fixed default address, so loadWeb always has
			// something to load.
			if (TextUtils.isEmpty(mUrl)) {    
				mUrl = "http://www.baidu.com";
			}
		}
		setContentView(R.layout.web_activity);
		mWebViewProgressBar = (WebViewProgressBar) findViewById(R.id.webview_progress);
		mParent = findViewById(R.id.parent);
		mIvEdit = (ImageView)findViewById(R.id.iv_edit);		
		mWebView = (WebViewEx) findViewById(R.id.webview);

        mWebView.setOnFileChoosedListener(WebActivity.this);
		mWebView.setPTWebViewListener(new WebViewEx.PTWebViewListener() {
			@Override
			public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
				// After a back navigation, the cached title for the target URL is shown at once;
				// returning false lets the WebView load the URL itself.
				if (mGoBack) {
					mTitleBar.setTitle(getWebTitle(url));
				}
				mGoBack = false;
                return false;
			}

			@Override
			public void onReceivedTitle(WebViewEx view, String title) {
				// Each received title is also cached per URL; for the paged types, checkTitleBar
				// later reads the page counter from this title.
				mTitleBar.setTitle(title);
				addWebTitles(view.getUrl(), title);
			}

			@Override
			public void onProgressChanged(WebViewEx view, int newProgress) {
				setWebViewProgress(newProgress);
			}

			@Override
			public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
				// Skipped once the activity is destroyed; otherwise it does the same title restore
				// as shouldOverrideUrlLoading, then clears the back flag.
				if (!mDestory) {
					if (mGoBack) {
						mTitleBar.setTitle(getWebTitle(url));
					}
					mGoBack = false;
				}
			}

			@Override
			public void onPageFinished(WebViewEx view, String url) {
				// Each finished load starts the automatic fill to 110, refreshes the title-bar
				// buttons from the current title, and enables the type 2 next button.
				sendProgressMsgIfNeed();
				mGoBack = false;
				updateTitleBar(view.canGoBack());
				mCanClick = true;
			}

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the URL is handed to another app
				// through ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}

			@Override
			public void onJsAlert(WebViewEx view, String url, String message,
					final JsResult result) {
				// Shows the alert natively, but confirms the JsResult straight away, so the script
				// continues without waiting for the button.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WebActivity.this);
				builder.setMessage(message)
						.setPositiveButton(
								WebActivity.this.getResources().getString(
										R.string.confirm), null).show();
				result.confirm();
			}

			@Override
			public void onJsConfirm(WebViewEx view, String url, String message,
					JsResult result) {

			}
			
			@Override
            public void onJsPrompt(WebViewEx view, String url, String message,
                    String defaultValue, final JsPromptResult result) { 
                // Prompt dialog seeded with the page's message and default text; OK returns
                // whatever is typed in the field, and Cancel cancels the prompt.
                final View v = View.inflate(WebActivity.this, R.layout.prompt_dialog, null);
                ((TextView) v.findViewById(R.id.prompt_message_text)).setText(message);
                ((EditText) v.findViewById(R.id.prompt_input_field)).setText(defaultValue);
                AlertDialog.Builder b = new AlertDialog.Builder(WebActivity.this);
                b.setTitle(R.string.str_add);
                b.setView(v);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String value = ((EditText) v.findViewById(R.id.prompt_input_field))
                                        .getText().toString();
                                result.confirm(value);
                            }
                        });
                b.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.create().show();
            }
		});

		// Assigned before loadWeb, which is the step that starts the loading whose callbacks above
		// use the title bar.
		mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		
		// Type 5 takes the news item at position and loads its picture off the UI thread; any
		// exception leaves mBitmap unset.
		if (mWebType == 5) {

			List<NewsInfo> list = PTEngine.singleton().getHealthNewsMgr().getHealthNews();
			if (list != null && list.size() > 0){
				info = list.get(position);							
			
				AsyncTask task = new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						try {
							mBitmap = ImageLoader.getInstance().loadImageSync(
									info.getPicUrl());
						} catch (Exception e) {
						}

						return null;
					}
				};
				task.execute();
			}

		} else if (mWebType == 2) {			
			
			// Left button starts blank and the right one as next page; checkTitleBar relabels both
			// after each load. The JS bridge is exposed under the name "callback".
			mLeftView = (Button)mTitleBar.setLeftTool(5);
			mWebView.addJavascriptInterface(new JsToAndroid(), "callback");
			mRightView = (Button)mTitleBar.setRightTool(2);
			isFromMyHealth = intent.getBooleanExtra("tag", false);
			
			mLeftView.setText("");
			mRightView.setText(R.string.str_title_bar_rbtn_next_page);
			
			// Acts on the right button's current label: next page calls the page's next(), save
			// calls finish(); taps before the first finished load are ignored.
			mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {

				@Override
				public void onNext(View v) {
					
						if (mCanClick) {
							if (mRightView.getText().equals(
									(WebActivity.this.getResources()
											.getString(R.string.str_title_bar_rbtn_next_page)))) {

								mWebView.callJSFunction("next");

							} else if (mRightView.getText().equals(
									(WebActivity.this.getResources()
											.getString(R.string.str_title_bar_rbtn_save)))) {

								mWebView.callJSFunction("finish");

							} 
						}
					}
				
			});
			
			// With the previous-page label, calls the page's previous(). Otherwise it switches the
			// left button to back mode and installs a back action: the cancel confirmation when
			// opened from my-health, else QuestionBackDialog.
			mTitleBar.setOnPreviousListener(new TitleBar.OnPreviousListener() {

				@Override
				public void onPrevious(View v) {
					
					if (mLeftView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_previous_page)))) {

						if (mCanClick) {
							mWebView.callJSFunction("previous");
						}

					} else {
						
						mTitleBar.setLeftTool(1);
						
						mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
							
							@Override
							public void onBack(View v) {
								
								if (isFromMyHealth) {
									
									showCancelDlg();
									
								} else {
									
									QuestionBackDialog dialog = new QuestionBackDialog(WebActivity.this, R.style.shareDialog);
									
									dialog.show();
								}
								
							}
						});

					}

				}

			});
			

        } else if (mWebType == 3) {
        	
        	// Type 3 gets no JS bridge and no mCanClick gate; on the last page the right label
        	// becomes close, which finishes the activity directly.
        	mLeftView = (Button) mTitleBar.setLeftTool(5);
			mRightView = (Button)mTitleBar.setRightTool(2);
			
			mLeftView.setText("");
			mRightView.setText("");
			
			mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {

				@Override
				public void onNext(View v) {

					if (mRightView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_next_page)))) {

						mWebView.callJSFunction("next");

					} else if (mRightView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_close)))) {

						finish();

					} 

				}

			});
			
			mTitleBar.setOnPreviousListener(new TitleBar.OnPreviousListener() {

				@Override
				public void onPrevious(View v) {

					if (mLeftView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_previous_page)))) {

						mWebView.callJSFunction("previous");

					} else {

						mTitleBar.setLeftTool(1);

						mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

							@Override
							public void onBack(View v) {
								
								showCancelDlg();
							}
						});

					}

				}

			});
        	
        } else if (mWebType == 4) {

			// Same flow as type 2, but back goes through showCancelDlg, which for type 4 returns
			// result 205 with PAGE_EDIT_BACK.
			mLeftView = (Button) mTitleBar.setLeftTool(5);
			mRightView = (Button)mTitleBar.setRightTool(2);
			mWebView.addJavascriptInterface(new JsToAndroid(), "callback");
			
			mLeftView.setText("");
			mRightView.setText("");
			
			mTitleBar.setOnNextListener(new TitleBar.OnNextListener() {

				@Override
				public void onNext(View v) {

					if (mRightView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_next_page)))) {

						mWebView.callJSFunction("next");
						
					} else if (mRightView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_save)))) {
						
						mWebView.callJSFunction("finish");

					} 

				}

			});
			
			mTitleBar.setOnPreviousListener(new TitleBar.OnPreviousListener() {

				@Override
				public void onPrevious(View v) {

					if (mLeftView.getText().equals(
							(WebActivity.this.getResources()
									.getString(R.string.str_title_bar_rbtn_previous_page)))) {

						mWebView.callJSFunction("previous");

					} else {

						mTitleBar.setLeftTool(1);

						mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

							@Override
							public void onBack(View v) {
								
								showCancelDlg();
							}
						});

					}

				}

			});

		} else if (mWebType == 6) {
            // Type 6 exposes the bridge and makes sure the photo directory exists before any
            // camera capture.
            mWebView.addJavascriptInterface(new JsToAndroid(),
					"callback");
            fixDirPath();
		} else if (mWebType == 7) {
			// Type 7 exposes the bridge and shows an edit icon that relaunches this activity as
			// type 4, on an edit URL chosen by pageType and carrying the session token as a query
			// parameter.
			mWebView.addJavascriptInterface(new JsToAndroid(),
					"callback");

			mIvEdit.setVisibility(View.VISIBLE);

			mIvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					String token = BaseEngine.singleton().getBaseConfig().getToken();

					// reuses the launching intent so its extras are passed on
					intent.setClass(WebActivity.this, WebActivity.class);

					// For a pageType other than 1 or 2, the URL stays empty, so the relaunched
					// activity falls back to the default address.
					String url = "";

					if (pageType == 1) {

						url = Constant.HEALTH_EDIT_URL + "?eslupnek=" + token + "&appType=" + 2;

						intent.putExtra("web_type", 4);

					} else if (pageType == 2) {

						url = Constant.HEALTH_PAGE_CLIMACTERIC_URL_UPDATE + "?eslupnek=" + token + "&appType=" + 2;

						intent.putExtra("web_type", 4);

					}

					intent.putExtra("web_url", url);

					// When the edit activity returns RESULT_OK under 215, onActivityResult reloads
					// this page; any other result code takes the early return there and nothing is
					// reloaded.
					startActivityForResult(intent, 215);

				}

			});

		}

		// Loading comes last so every listener and bridge above is registered before the page can
		// call them.
		loadWeb();
	}

	/**
	 * Starts the handler loop only while the bar is below 110, the level at which increaseAuto
	 * hides it.
	 */
	private void sendProgressMsgIfNeed() {
		if (mWebViewProgressBar != null) {
			final int progress = mWebViewProgressBar.getProgress();
			if (progress < 110)
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_PROGRESS);
				}
		}
	}

	/**
	 * Returns true after advancing the bar one step, which makes the handler schedule the next
	 * tick; at 110 or more it hides the bar, drops pending ticks and returns false, ending the
	 * loop.
	 */
	private boolean increaseAuto() {
        boolean isProgress = false;

		if (mWebViewProgressBar != null) {
			if (mWebViewProgressBar.getProgress() >= 110) {
				setWebViewProgressVisible(false);

				if (mHandler != null) {
					mHandler.removeMessages(MSG_PROGRESS);
				}
			} else {
                isProgress = true;
				mWebViewProgressBar.increaseAuto(1);
			}
		}

        return isProgress;
	}

	/**
	 * Created on the activity's thread, so ticks run where the views can be touched; onDestroy
	 * sets it to null, hence the null checks at every use.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS: {
				if (increaseAuto()) {
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(MSG_PROGRESS,
								20L);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void loadWeb() {
		if (mWebView != null)
			mWebView.loadUrl(mUrl);
	}

	/**
	 * Paged types delegate to checkTitleBar; every other type gets a back button wired to back()
	 * whether or not the WebView has history.
	 */
	private void updateTitleBar(boolean canBack) {
		if (mWebType == 2 || mWebType == 3 || mWebType == 4) {

			checkTitleBar();

		} else {
			if (canBack) {
				mTitleBar.setLeftTool(1);
				mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
					@Override
					public void onBack(View v) {
						back();
					}
				});
			} else {
				mTitleBar.setLeftTool(1);
				mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
					@Override
					public void onBack(View v) {
						back();
					}
				});
			}
		}
	}

	/**
	 * On confirm, type 4 returns result 205 with PAGE_EDIT_BACK and finishes, and type 2 just
	 * finishes; for any other type, confirming does nothing further.
	 */
	private void showCancelDlg() {
		
		BaseDialog.showCommonDialog(this, R.string.presentation,
				R.string.sure_data, null, true, R.string.confirm, R.string.cancel,
				new BaseDialog.OnDlgClickListener() {

					@Override
					public void onPositiveClick() {
						if (mWebType == 4) {
							Intent intent = new Intent();
							intent.putExtra(Constant.PAGE_EDIT_BACK, true);
							setResult(205, intent);
							finish();
						} else if (mWebType == 2) {
							finish();
						}
					}

					@Override
					public void onNegativeClick() {

					}

				});
	}

	private void setWebViewProgress(int progress) {
		if (mWebViewProgressBar != null) {
			mWebViewProgressBar.setProgress(progress);
		}
	}

	/**
	 * Visibility is changed only when it differs from the requested state.
	 */
	private void setWebViewProgressVisible(boolean show) {
		if (mWebViewProgressBar != null) {
			if (show) {
				if (mWebViewProgressBar.getVisibility() == View.INVISIBLE
						|| mWebViewProgressBar.getVisibility() == View.GONE) {
					mWebViewProgressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (mWebViewProgressBar.getVisibility() == View.VISIBLE) {
					mWebViewProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}
    /**
     * Set by onKeyDown so that onKeyUp acts only on a back press whose down event reached this
     * activity; a lone key-up is ignored.
     */
    private boolean mPressKeyDown = false;
    /**
     * Set after goBack; the next shouldOverrideUrlLoading or onPageStarted uses it to restore the
     * cached title, and onPageFinished clears it.
     */
    private boolean mGoBack = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Type 2 always consumes back and opens a dialog instead of walking the WebView
        	// history.
        	if (mWebType == 2) {
        		
        		handle = true;
        		if (isFromMyHealth) {		
					showCancelDlg();
				} else {
					QuestionBackDialog dialog = new QuestionBackDialog(this,R.style.shareDialog);
					
					dialog.show();
				}

			} else {
				if (mPressKeyDown) {
					mPressKeyDown = false;
					handle = true;
					// Other types walk the web history first and finish the activity only when
					// there is no earlier page.
					if (mWebView != null && mWebView.canGoBack()) {
						mWebView.goBack();
						mGoBack = true;
					} else {
						back();
					}
				}
			}
        } else {
        	handle = super.onKeyUp(keyCode, event);
        }
		return handle;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	mPressKeyDown = true;
        }
		return super.onKeyDown(keyCode, event);
    }


	private void back() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending progress ticks are removed and the handler is dropped so that no tick runs after
		// destruction; the WebView is then torn down and the title cache released.
		mDestory = true;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mWebView != null) {
			mWebView.onDestory();
		}

		if (mWebTitles != null) {
			mWebTitles.clear();
			mWebTitles = null;
		}
	}

	/**
	 * Empty URLs or titles are ignored; otherwise the latest title for a URL replaces the earlier
	 * one.
	 */
	private void addWebTitles(String url, String title) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title))
			return;
		if (mWebTitles == null) {
			mWebTitles = new HashMap<String, String>();
		}
		mWebTitles.remove(url);
		mWebTitles.put(url, title);
	}

	/**
	 * Returns "" for an unknown or empty URL, so going back to an uncached page blanks the title
	 * until the page reports its own.
	 */
	private String getWebTitle(String url) {
		String title = "";
		if (!TextUtils.isEmpty(url)) {
			if (mWebTitles != null && mWebTitles.containsKey(url)) {
				title = mWebTitles.get(url);
			}
		}
		return title;
	}

	@Override
    protected void onResume() {
        super.onResume();
        if(mWebView != null){
        	mWebView.toggleWebViewState(false);
        }
        
    } 
    
    @Override
    protected void onPause() {
        super.onPause();
        if(mWebView != null){
        	mWebView.toggleWebViewState(true);
        }
    }

    /**
     * Cancelling the options dialog answers the pending upload callback with null, so the page's
     * file input is not left waiting.
     */
    private class DialogOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            restoreUploadMsg();
        }
    }

    /**
     * The accept type is not used; both chooser forms store their callback and show the same
     * gallery-or-camera dialog.
     */
    @Override
    public void onFileChoose(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }

    @Override
    public void onFileChoose(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMsgForAndroid5 = filePathCallback;
        showOptions();
    }

	/**
	 * Script bridge exposed as "callback" for types 2, 4, 6 and 7; the page calls these methods to
	 * report results.
	 */
	class JsToAndroid {

		@JavascriptInterface
		public void startLoading() {

			// Shows the wait dialog; submitConsult hides it again on failure.
			showWaitDialog();

		}
		
		//最终提交
		@JavascriptInterface
		public void submitres(String res) {

			// Parses the JSON response into InfoRes<String>; a null parse result or any status
			// other than E00000 shows the submit-failure tip.
			Gson gson = GsonUtil.createGson();

			InfoRes<String> mInfoRes = gson.fromJson(res, new TypeToken<InfoRes<String>>(){}.getType());

			if (null != mInfoRes) {

				// Stored before the status check, so sendIMMessage and the MainActivity extra
				// carry the id from this response.
				surveyId = mInfoRes.getInfo();
				
				if (mInfoRes.getStatus().equals("E00000")) {

					Intent intent = new Intent();
					
					// With status E00000: pageType 2, or pageType 1 from my-health, returns
					// RESULT_OK, refreshes the newest survey, sends the IM message and finishes.
					// pageType 1 from elsewhere enables login, closes LoginActivity and opens
					// MainActivity with PAGE_DONE and the survey id. Other pageType values do
					// nothing.
					if (pageType == 1) {
						
						if (isFromMyHealth) {
							
							setResult(RESULT_OK);
							PTEngine.singleton().getSurveyMgr().requestSurveyNewestShow();
							
							sendIMMessage();
							
							finish();
							
						} else {
							
							intent.setClass(WebActivity.this, MainActivity.class);
							intent.putExtra(Constant.PAGE_DONE, true);
							intent.putExtra("survey_id", surveyId);
							PTEngine.singleton().getConfig().setCanLogin(true);
							AppManager.getInstance().finishActivity(LoginActivity.class);
							startActivity(intent);
							
							finish();
						}
						
					} else if (pageType == 2) {
						
						setResult(RESULT_OK);
						PTEngine.singleton().getSurveyMgr().requestSurveyNewestShow();
						
						sendIMMessage();
						
						finish();
						
					}

				} else {
					
					Constant.showTipInfo(WebActivity.this, R.string.str_survery_sbumit_fail);
				}
			} else {
				
				Constant.showTipInfo(WebActivity.this, R.string.str_survery_sbumit_fail);
				
			}
		}

		@JavascriptInterface
		public void openFileUrl(String url) {

		}

		@JavascriptInterface
		public void editres(String res) {

			// E00000 returns RESULT_OK with PAGE_DONE and PAGE_IS_EDIT, refreshes the user info,
			// sends the IM message and finishes; "UnChanged" finishes without setting a result;
			// anything else shows the failure tip.
			Intent intent = new Intent();

			if (res.equals("E00000")) {

				intent.putExtra(Constant.PAGE_DONE, true);
				intent.putExtra(Constant.PAGE_IS_EDIT, true);
				setResult(RESULT_OK, intent);
				PTEngine.singleton().getUserMgr().getUserInfo();
				
				sendIMMessage();
				
				finish();

			} else if (res.equals("UnChanged")){

				finish();

			} else {
				Constant.showTipInfo(WebActivity.this, R.string.str_survery_sbumit_fail);
			}

		}

		@JavascriptInterface
		public void backres(String res) {

			// "1" asks for confirmation through showCancelDlg; "0" returns 205 with PAGE_EDIT_BACK
			// and finishes; any other value is ignored.
			if (res.equals("1")) {

				showCancelDlg();

			} else if (res.equals("0")) {
				Intent intent = new Intent();
				intent.putExtra(Constant.PAGE_EDIT_BACK, true);
				setResult(205, intent);
				finish();

			}

		}

		@JavascriptInterface
		public void submitConsult(String res, String id) {

			// E00000 returns the given id to the caller with RESULT_OK; any other value hides the
			// wait dialog and shows the commit-failure tip.
			if (res.equals("E00000")) {
				
				Intent intent = new Intent();
				intent.putExtra("id", id);
				setResult(RESULT_OK, intent);
				finish();
				
			} else if (res.equals("error")) {
				
				hideWaitDialog();
				BaseConstant.showTipInfo(WebActivity.this, R.string.str_commit_fail);

			} else {
				
				hideWaitDialog();
				BaseConstant.showTipInfo(WebActivity.this, R.string.str_commit_fail);
			}

		}
		
								
		@JavascriptInterface
		public void errorres(String res) {
			
			// E00005 logs the user out through the user manager; any other code shows the
			// network-error tip.
			if (res.equals("E00005")) {
				
				PTEngine.singleton().getUserMgr().logout();
				
			} else {
				
				Constant.showTipInfo(WebActivity.this,R.string.network_error);
			}
			
				
		}
	}
	
	/**
	 * The news item chosen in onCreate for type 5; its picture URL feeds the background load.
	 */
	private NewsInfo info;

	/**
	 * Reads the first "(", "/" and ")" in the title. For "Survey (2/5)", indexPage is 2 and
	 * sumPage is 5, so the right button shows next page and the left shows previous page. "(5/5)"
	 * shows save, or close for type 3. "(1/5)" blanks the left button and installs the
	 * type-specific back. A title without all three characters gets a finishing back and the save
	 * label; a null or empty title gets only the finishing back.
	 */
	private void checkTitleBar() {
		String title = mTitleBar.getTitle();

		try {
			if (title != null && !"".equals(title)) {

				int i = title.indexOf("(");
				int j = title.indexOf("/");
				int k = title.indexOf(")");

				if (i != -1 && j != -1 && k != -1) {

					int indexPage = Integer.parseInt(title
							.substring(i + 1, j));
					int sumPage = Integer.parseInt(title.substring(j + 1, k));

					if (indexPage == sumPage) {
						if (mWebType == 3) {
							mRightView.setText(R.string.str_title_bar_rbtn_close);
						} else {
							mRightView.setText(R.string.str_title_bar_rbtn_save);
						}
					} else {
						mRightView.setText(R.string.str_title_bar_rbtn_next_page);
					}

					if (indexPage > 1) {
						mLeftView.setText(R.string.str_title_bar_rbtn_previous_page);
						mTitleBar.setLeftTool(5);
					} else {
						mLeftView.setText("");
						mTitleBar.setLeftTool(1);
						mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

							@Override
							public void onBack(View v) {

								if (mWebType == 3) {
									
									finish();

								} else if (mWebType == 4) {
									
									mWebView.callJSFunction("back");
									
								} else if (mWebType == 2) {
									
									if (isFromMyHealth) {
										showCancelDlg();
									} else {
										QuestionBackDialog dialog = new QuestionBackDialog(WebActivity.this,R.style.shareDialog);
										dialog.show();
									}
									
								}
								
							}

						});
					}

				} else {
					mTitleBar.setLeftTool(1);
					mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

						@Override
						public void onBack(View v) {
							finish();
						}

					});
					
					mRightView.setText(R.string.str_title_bar_rbtn_save);

				}

			} else {
				mTitleBar.setLeftTool(1);
				mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

					@Override
					public void onBack(View v) {
						finish();
					}

				});
			}

		} catch (Exception e) {
			
			// Reached when the counter fails to parse, for example "(a/b)", or when "/" comes
			// before "(" so the substring bounds are invalid; back then just finishes and a
			// network-error tip is shown.
			mTitleBar.setLeftTool(1);
			mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {

				@Override
				public void onBack(View v) {
					finish();
				}

			});
			
			Constant.showTipInfo(WebActivity.this, R.string.network_error);

		}

	}

    /**
     * A logout message restarts the Launcher in a new, cleared task with the LOGOUT flag and
     * closes this page.
     */
    @Override
    public void onRegisterMsgReceiver() {

        registerMsgReceiver("/account/logout", new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {

                Intent intent = new Intent(WebActivity.this,Launcher.class);
                intent.putExtra(Constant.LOGOUT, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                WebActivity.this.finish();

            }
        });
    }
    
    /**
     * When a WeChat package name is configured but not installed, shows an install tip; otherwise
     * shares to a chat (flag 0). The moments listener below differs only in passing flag 1.
     */
    private View.OnClickListener shareToWechatClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!Constant.ShareType.WECHAT_PACKAGE_NAME.isEmpty()
					&& !isAvilible(WebActivity.this,
							Constant.ShareType.WECHAT_PACKAGE_NAME)) {
				Constant.showTipInfo(WebActivity.this,
						R.string.str_please_install_wx);
			} else {
				wechatShare(0);
			}
		}
	};
	
	private View.OnClickListener shareToWechatMomentsClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!Constant.ShareType.WECHAT_PACKAGE_NAME.isEmpty()
					&& !isAvilible(WebActivity.this,
							Constant.ShareType.WECHAT_PACKAGE_NAME)) {
				Constant.showTipInfo(WebActivity.this,
						R.string.str_please_install_wx);
			} else {
				wechatShare(1);
			}
		}
	};
	

    /**
     * Builds a webpage message from the news item at position, with its article URL, title,
     * description and a 150x150 thumbnail cut from mBitmap. Flag 0 targets a chat session and any
     * other value the timeline; exceptions are only printed, and the popup is dismissed even when
     * the list is empty.
     */
    private void wechatShare(int flag) {
		
    	List<NewsInfo> list = PTEngine.singleton().getHealthNewsMgr().getHealthNews();
		
		if (list != null && list.size() > 0){		
		
			try {
				
				NewsInfo info = list.get(position);
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = info.getArticleUrl();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				
				msg.title = info.getTitle();
				msg.description = info.getDescription();

				msg.setThumbImage(ThumbnailUtils.extractThumbnail(mBitmap,
						150, 150));
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				
				mIwxApi.sendReq(req);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
		}
		
		mSharePopupWindow.dismiss();
	}
    
    
    /**
     * Produces a unique transaction tag: the type followed by the current time in milliseconds, or
     * only the digits when the type is null.
     */
    private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
    
    /**
     * Scans every installed package and returns true on the first name matching
     * case-insensitively.
     */
    public boolean isAvilible(Context context, String packageName) {

		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase(packageName)) {
				return true;
			}
		}

		return false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a user cancel, answers the pending upload callbacks with
        // null and returns before the switch.
        if( RESULT_OK != resultCode){
            if(null != mUploadMsg){
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if(null != mUploadMsgForAndroid5){
                mUploadMsgForAndroid5.onReceiveValue(null);
                mUploadMsgForAndroid5 = null;
            }
            return;
        }
        switch (requestCode) {
                case 215: {
                    loadWeb();
                    break;
                }

            case REQUEST_CODE_PICK_IMAGE:
            case REQUEST_CODE_IMAGE_CAPTURE: {
                // Below API 21, the single-Uri callback is used, otherwise the array form; in both
                // cases only a path naming an existing file is delivered, as a file Uri, and the
                // callback is then cleared.
                if (Build.VERSION.SDK_INT < 21) {
                    if (mUploadMsg != null) {
                        try{
                            String filePath = ImageUtil.retrievePath(WebActivity.this, mSourceIntent, data);
                            if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
                                Uri newUri = Uri.fromFile(new File(filePath));
                                mUploadMsg.onReceiveValue(newUri);
                                mUploadMsg = null;
                            }else{
                                Log.e(TAG,"sourcePath empty or not exists.");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } else if(Build.VERSION.SDK_INT >= 21) {
                    if (mUploadMsgForAndroid5 != null) {
                        try{
                            String filePath = ImageUtil.retrievePath(WebActivity.this, mSourceIntent, data);
                            if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()){
                                Uri newUri = Uri.fromFile(new File(filePath));
                                mUploadMsgForAndroid5.onReceiveValue(new Uri[]{newUri});
                                mUploadMsgForAndroid5 = null;
                            }else{
                                Log.e(TAG,"sourcePath empty or not exists.");
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                break;
            }
        }

    }

    /**
     * Entry 0 opens the gallery and any other entry the camera. From Marshmallow on, the gallery
     * needs read storage and the camera needs write storage and camera permission. A missing
     * permission shows a tip, releases the pending callback with null and requests all three
     * permissions; a launch failure also shows a tip and releases the callback.
     */
    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebActivity.this);
        alertDialog.setOnCancelListener(new DialogOnCancelListener());
        alertDialog.setTitle("请选择操作");
        String[] options = {"相册", "拍照"};
        alertDialog.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (PermissionUtil.isOverMarshmallow() && !PermissionUtil.isPermissionValid(WebActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        BaseConstant.showTipInfo(WebActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限");
                        restoreUploadMsg();
                        requestPermissionsAndroidM();
                        return;
                    }
                    try {
                        mSourceIntent = ImageUtil.choosePicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    }catch (Exception e){
                        e.printStackTrace();
                        BaseConstant.showTipInfo(WebActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限");
                        restoreUploadMsg();
                    }
                } else {
                    if (PermissionUtil.isOverMarshmallow()) {
                        if (!PermissionUtil.isPermissionValid(WebActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            BaseConstant.showTipInfo(WebActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限");
                            restoreUploadMsg();
                            requestPermissionsAndroidM();
                            return;
                        }
                        if (!PermissionUtil.isPermissionValid(WebActivity.this,
                                Manifest.permission.CAMERA)) {
                            BaseConstant.showTipInfo(WebActivity.this, "请去\"设置\"中开启本应用的相机权限");
                            restoreUploadMsg();
                            requestPermissionsAndroidM();
                            return;
                        }
                    }
                    try {
                        mSourceIntent = ImageUtil.takeBigPicture();
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    }catch (Exception e){
                        e.printStackTrace();
                        BaseConstant.showTipInfo(WebActivity.this, "请去\"设置\"中开启本应用的相机和图片媒体访问权限");
                        restoreUploadMsg();
                    }
                }

            }
        });
        alertDialog.show();
    }

    /**
     * 初始化拍照文件路径
     */
    private void fixDirPath() {
        // Creates the ImageUtil photo directory, with any missing parents, when it does not exist
        // yet.
        String path = ImageUtil.getDirPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 让中断之后在重走回调;
     */
    private void restoreUploadMsg(){
        // Answers whichever callback is pending with null and clears it; the single-Uri one is
        // checked first, so only one is answered per call.
        if(null != mUploadMsg){
            mUploadMsg.onReceiveValue(null);
            mUploadMsg = null;
        }else if(null != mUploadMsgForAndroid5){
            mUploadMsgForAndroid5.onReceiveValue(null);
            mUploadMsgForAndroid5 = null;
        }
    }

    private static final int P_CODE_PERMISSIONS = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case P_CODE_PERMISSIONS: {
                // After summarising the denials, the pending callback is released; it is normally
                // already null by then, since it was released before the request.
                requestResult(permissions, grantResults);
                restoreUploadMsg();
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }

    }

    /**
     * All three permissions are requested together even when only one is missing; below API 23
     * nothing is requested.
     */
    private void requestPermissionsAndroidM() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> needPermissionList = new ArrayList<String>();
            needPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            needPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            needPermissionList.add(Manifest.permission.CAMERA);
            PermissionUtil.requestPermissions(WebActivity.this, P_CODE_PERMISSIONS, needPermissionList);
        }
    }

    /**
     * Collects the denied permissions (grant results other than 0, which is PERMISSION_GRANTED)
     * and maps each one to a label, so denying both storage permissions lists storage twice.
     * Example: write storage and camera denied gives ",storage,camera", and substring(1) drops the
     * leading comma.
     */
    public void requestResult(String[] permissions, int[] grantResults) {
        ArrayList<String> needPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != 0) {
                if (PermissionUtil.isOverMarshmallow()) {
                    needPermissions.add(permissions[i]);
                }
            }
        }
        if (needPermissions.size() > 0) {
            StringBuilder permissionsMsg = new StringBuilder();
            for (int i = 0; i < needPermissions.size(); i++) {
                String strPermissons = needPermissions.get(i);
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(strPermissons)) {
                    permissionsMsg.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(strPermissons)) {
                    permissionsMsg.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.CAMERA.equals(strPermissons)) {
                    permissionsMsg.append("," + getString(R.string.permission_camera));
                }
            }

            String strMessage = "请允许使用\"" + permissionsMsg.substring(1).toString() + "\"权限, 以正常使用APP的所有功能.";

            BaseConstant.showTipInfo(WebActivity.this, strMessage);
        }
    }
	
	/**
	 * Builds a SurveyInfo with the current time as yyyy-MM-dd HH:mm:ss and the survey id, adding
	 * the URL, title and type only for pageType 1 or 2. It is then serialised to JSON and sent
	 * peer-to-peer to the IM user id of the doctor held by the doctor manager.
	 */
	private void sendIMMessage(){
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		SurveyInfo mSurveyInfo = new SurveyInfo();

		mSurveyInfo.setModifiedTime(formatter.format(new Date()));

		mSurveyInfo.setId(surveyId);
		
		if (pageType == 1) {
			
			mSurveyInfo.setUrl(Constant.HEALTH_FILE_URL);
			mSurveyInfo.setTitle(getString(R.string.str_health_item_health_page_base_title));
			mSurveyInfo.setType("" + pageType);
			
		} else if (pageType == 2) {
			
			mSurveyInfo.setTitle(getString(R.string.str_health_item_health_page_climacteric_title));
			mSurveyInfo.setUrl(Constant.HEALTH_PAGE_CLIMACTERIC_URL);
			mSurveyInfo.setType("" + pageType);
		}
		
		
		String surveydata = GsonUtil.createGson().toJson(mSurveyInfo);

		SendMessageUtil sendMessageUtil = new SendMessageUtil(WebActivity.this);

		sendMessageUtil.sendP2PQuestionData(
				PTEngine.singleton().getDoctorMgr().getImDoctorInfo()
						.getImUserId(), surveydata);
		
	}
}
