/*
 * Shows the activity_youtube layout; the API key and video id are public constants that onCreate
 * does not read.
 */
package com.solronix.acneintelligence.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solronix.acneintelligence.R;

public class YoutubeActivity extends AppCompatActivity
{
	// YouTube Android DeveloperKey
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

	// YouTube video id
	public static final String VIDEO_ID = "-m3V8w_7vhk";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube);


	}

}
