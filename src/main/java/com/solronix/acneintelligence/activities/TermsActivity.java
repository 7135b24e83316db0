/*
 * Shows the terms and conditions screen. Three string resources are each wrapped in the same HTML
 * shell with embedded fonts and loaded into three WebViews, and link taps in those views are
 * handed to other apps. onCreate reads the calling screen code from the intent. Both the back icon
 * and the system back button restore that code as the current screen in StaticValues and log
 * analytics before finishing. The push receiver is built in init during onCreate, registered with
 * LocalBroadcastManager in onResume and unregistered in onPause, so push messages reach it only
 * between those two calls.
 */
package com.solronix.acneintelligence.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.solronix.acneintelligence.R;

public class TermsActivity extends AppCompatActivity {
    private static final String TAG = TermsActivity.class.getSimpleName();

	/**
	 * Set in init and used by the click listener, back handling and push receiver so they all show
	 * and log against this activity.
	 */
	Context activityContext;
	/**
	 * Screen code passed in by whoever opened this screen; it becomes
	 * StaticValues.currentScreenCode again when the user leaves.
	 */
	int callingScreenCode;

	private ImageView backButton;
	private BroadcastReceiver broadcastReceiver;
	private BroadcastReceiver localeChangeReceiver;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms_and_conditions);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Extra window flags apply only on Lollipop and below; the keep-screen-on flag repeats the
		// one already added just above.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		}

		Intent intent = getIntent();
		boolean isBack = intent.getBooleanExtra("isBack", false);
		// The field itself is the fallback, and it is still 0 here because nothing has assigned it
		// yet, so an intent without the extra leaves callingScreenCode at 0.
		callingScreenCode=intent.getIntExtra("callingScreenCode", callingScreenCode);

		// isBack true slides the screen in from the left, as when returning to it; false or
		// missing slides it in from the right.
		if (isBack)
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		else
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		init();
	}

	private void init() {
		activityContext=TermsActivity.this;

		backButton=(ImageView)findViewById(R.id.back_icon_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The current code is set before addHitAnalytic reads it, so the hit is recorded
				// against the calling screen rather than this one.
				StaticValues.currentScreenCode=callingScreenCode;
				AnalyticsUtils.addAnalytic(activityContext, AnalyticsUtils.previousScreenCode, "");
				AnalyticsUtils.addHitAnalytic(activityContext, StaticValues.currentScreenCode, "");

				finish();
				System.gc();
				Runtime.getRuntime().gc();
			}
		});

		String text1 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">@font-face {font-family: 'monster';src: url(\"file:///android_res/font/gotham_ssm_medium.ttf\")} @font-face {font-family: 'my_font_text';src: url(\"file:///android_res/font/roboto_medium.ttf\")} body {font-family: 'monster'; font-size:14px; word-wrap:break-word;} ul{padding-left:20px;}</style></head><body>"
		+ getString(R.string.terms_conditions_text1) + "</body></html>";

		String text2 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">@font-face {font-family: 'monster';src: url(\"file:///android_res/font/gotham_ssm_medium.ttf\")} @font-face {font-family: 'my_font_text';src: url(\"file:///android_res/font/roboto_medium.ttf\")} body {font-family: 'monster'; font-size:14px; word-wrap:break-word;} ul{padding-left:20px;}</style></head><body>"
		+ getString(R.string.terms_conditions_text2) + "</body></html>";

		String text3 = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">@font-face {font-family: 'monster';src: url(\"file:///android_res/font/gotham_ssm_medium.ttf\")} @font-face {font-family: 'my_font_text';src: url(\"file:///android_res/font/roboto_medium.ttf\")} body {font-family: 'monster'; font-size:14px; word-wrap:break-word;} ul{padding-left:20px;}</style></head><body>"
		+ getString(R.string.terms_conditions_text3) + "</body></html>";

		WebView webView1 = (WebView) findViewById(R.id.web_view1);
		WebView webView2 = (WebView) findViewById(R.id.web_view2);
		WebView webView3 = (WebView) findViewById(R.id.web_view3);

		// A null base URL and history URL are passed, and the utf-8 encoding lets non-ASCII text
		// in the string resources render as written.
		webView1.loadDataWithBaseURL(null, text1, "text/html", "utf-8", null);
		webView2.loadDataWithBaseURL(null, text2, "text/html", "utf-8", null);
		webView3.loadDataWithBaseURL(null, text3, "text/html", "utf-8", null);

		// Opens web and mail links outside the WebView
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else if (url.startsWith("mailto:")) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
					return true;
				} 

				return false;
			}
		};
		webView1.setWebViewClient(webViewClient);
		webView2.setWebViewClient(webViewClient);
		webView3.setWebViewClient(webViewClient);

		// The default handler applies to every thread in the process, not just this screen, and it
		// passes the exception on to whatever handler was set before.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e){
				// Logging runs first and the earlier handler runs after it, so whatever crash
				// handling was already installed still happens.
				handleUncaughtException(t, e);
				if (previousHandler != null) {
					previousHandler.uncaughtException(t, e);
				}
			}
		});

		// The receiver must exist before onResume registers it, and onResume always follows
		// onCreate, which calls init.
		setupPushReceiver();

	}

	/**
	 * Builds the message followed by one stack frame per line and writes it to Logcat at debug
	 * level. The catch keeps a failure during logging from escaping the crash handler.
	 */
	public void handleUncaughtException(Thread thread, Throwable e) {
		try {
			StringBuilder arr = new StringBuilder();
			arr.append("Exception Message :" + e.getMessage() + "\nException Stacktrace : \n");
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
			arr.append(stackTraceElement + "\n");
			}
			e.printStackTrace();
			Log.d(TAG, arr.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.d(TAG, "handleUncaughtException() - "+ e.getMessage());
		}
	}


	@Override
	public void onBackPressed() {
		
		// Does the same work as the back icon and does not call super; finish alone closes the
		// screen.
		StaticValues.currentScreenCode=callingScreenCode;
		AnalyticsUtils.addAnalytic(activityContext, AnalyticsUtils.previousScreenCode, "");
		AnalyticsUtils.addHitAnalytic(activityContext, StaticValues.currentScreenCode, "");

		finish();
		System.gc();
		Runtime.getRuntime().gc();
	}


	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(broadcastReceiver);

		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(localeChangeReceiver);

		// Shared flag in StaticValues that is false while paused and set back to true in onResume.
		StaticValues.isAppFocused=false;
		Log.d(TAG, "onpause");

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Only broadcasts with action "com.service.result" reach the receiver, which reads the
		// "com.service.message" extra.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(broadcastReceiver, new IntentFilter("com.service.result"));

		LocalBroadcastManager.getInstance(this)
				.registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

		StaticValues.isAppFocused=true;

	}

	public void setupPushReceiver() {

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The value is null when the sender set no such extra, and it is passed on to
				// Utils.showPushMessage as it is.
				String pushString = intent.getStringExtra("com.service.message");
				Utils.showPushMessage(activityContext,pushString);
			}
		};

	}



}
