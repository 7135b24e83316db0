/*
 * Test screen that writes the device's screen-density bucket into a text view. attachBaseContext
 * routes fonts through the Calligraphy context wrapper. onCreate sets window flags and picks the
 * slide direction from the isBack extra, and init fills in the text. A date parse and a
 * decimal-format helper with fixed inputs sit alongside.
 */
package com.solronix.acneintelligence.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solronix.acneintelligence.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TestActivity extends AppCompatActivity {

	private ImageView backButton;
	Context activityContext;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context before the activity uses it lets Calligraphy apply its fonts
		// to views inflated afterwards.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_test);

		Intent intent = getIntent();
		boolean isBack = intent.getBooleanExtra("isBack", false);

		if (isBack)
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		else
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		init();
	}


	private void init() {
		activityContext=TestActivity.this;

		// The input pattern must match the literal parsed below exactly, including the three-digit
		// milliseconds, or parse throws ParseException.
		String format = "yyyy-MM-dd HH:mm:ss.SSS";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String outputPattern = "MMM dd, yyyy HH:mm:ss";
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		Date expiryDate = null;
		try {
			expiryDate = dateFormat.parse("2018-04-10 04:00:00.000");

		} catch (ParseException e) {
			e.printStackTrace();
		}

		String output = outputFormat.format(expiryDate);


		TextView densityText = (TextView) findViewById(R.id.density_txt);
		densityText.setText(TestActivity.getDensityName(activityContext));

	}


	/**
	 * Thresholds are checked from highest to lowest and the first match wins. For example, density
	 * 2.625 with densityDpi 420 returns "xhdpi 2.625dpi value 420.0"; the ".0" appears because
	 * densityDpi is held as a float.
	 */
	private static String getDensityName(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		if (density >= 4.0) {
			return "xxxhdpi "+density+"dpi"+" value "+densityDpi;
		}
		if (density >= 3.0) {
			return "xxhdpi "+density+"dpi"+" value "+densityDpi;
		}
		if (density >= 2.0) {
			return "xhdpi "+density+"dpi"+" value "+densityDpi;
		}
		if (density >= 1.5) {
			return "hdpi "+density+"dpi"+" value "+densityDpi;
		}
		if (density >= 1.0) {
			return "mdpi "+density+"dpi"+" value "+densityDpi;
		}
		return "ldpi "+density+"dpi"+" value "+densityDpi;
	}

	/**
	 * The pattern "0.00" rounds to two decimal places, so 27.237 formats as "27.24".
	 */
	private String getDoubledValue(){
		Double d = Double.valueOf("27.237");

		DecimalFormat df = new DecimalFormat("0.00");
		df.setMinimumFractionDigits(2);
		return df.format(d);
	}

	@Override
	public void onBackPressed() {

		// Finishes without calling super, and System.gc only requests a collection.
		finish();
		System.gc();
	}


}
