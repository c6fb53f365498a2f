/*
 * Finishes itself as soon as it is created, so it never shows any content.
 */
package com.nortara.tarotcard;

import android.app.Activity;
import android.os.Bundle;

public class FinishAllActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
