/*
 * Hosts the SDK in the example game. onCreate runs init before startup and xinydOnCreate, which
 * throw XinydCallMethodBeforeInitException without it. Each later lifecycle callback and each
 * activity result is passed on to the matching Xinyd method.
 */
package com.bravalio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;

/**
 * A game's activity as the SDK asks for it: init and startup when created, and the lifecycle and
 * activity results handed on.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Xinyd.init(this, 7, Xinyd.Language.LANG_EN, Xinyd.Platform.KRWEBGAME, "example", "example-secret", false);
		try {
			Xinyd.startup();
			Xinyd.xinydOnCreate(savedInstanceState);
		} catch (XinydCallMethodBeforeInitException e) {
			// Rethrown unchecked, so a missing init fails the activity's creation instead of
			// leaving the game half started.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Xinyd.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Xinyd.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Xinyd.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Xinyd.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Xinyd.onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results of activities the SDK started are handed on here. An init error is only
			// printed and the activity keeps running.
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
		}
	}
}
