package com.bravalio.platform.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * A game's own channel in cn_channel mode. The game sets Constant.CURRENT_CNCHANNEL, and Xinyd
 * forwards the activity lifecycle to it.
 */
public interface CNChannel {
	/**
	 * Each method mirrors the activity callback of the same name.
	 */
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	void onRestart();
	void onBackPressed();
	void onNewIntent(Intent intent);
}
