package com.ralreno.oncon.activity;

import android.app.Activity;

/**
 * Second step of binding a mobile number, started with extras "mobile" and "action" once the
 * verification code has been sent.
 */
public class BindMobile2Activity extends Activity {
}
