/*
 * Declares an activity with no members; all its behaviour comes from BaseActivity.
 */
package com.ralreno.oncon.activity.chewutong;

import com.ralreno.oncon.activity.BaseActivity;

public class CarReplayActivity extends BaseActivity {

}
