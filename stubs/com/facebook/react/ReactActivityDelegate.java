package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for React Native's ReactActivityDelegate: on create it starts the application's React
 * host and runs the main component in it.
 */
public class ReactActivityDelegate {

  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected ReactHost getReactHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactHost();
  }

  public void onCreate(Bundle savedInstanceState) {
    getReactHost().start();
    Log.i("ReactNative", "Running component \"" + mMainComponentName + "\"");
  }

  public boolean onBackPressed() {
    return getReactHost().onBackPressed();
  }
}
