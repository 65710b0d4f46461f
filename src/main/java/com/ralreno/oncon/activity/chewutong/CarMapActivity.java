/*
 * Declares a map activity that adds nothing to BaseActivity.
 */
package com.ralreno.oncon.activity.chewutong;

import com.ralreno.oncon.activity.BaseActivity;

public class CarMapActivity extends BaseActivity {

}
