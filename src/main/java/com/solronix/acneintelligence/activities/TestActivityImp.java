/*
 * Bare activity whose onCreate only calls the superclass and sets no layout.
 */
package com.solronix.acneintelligence.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivityImp extends AppCompatActivity  {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



	}



}
