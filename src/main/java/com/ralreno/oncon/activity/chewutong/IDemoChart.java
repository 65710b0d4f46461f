/*
 * Describes a chart entry that reports a name and description and builds its View for a Context.
 */
package com.ralreno.oncon.activity.chewutong;

import android.content.Context;
import android.view.View;

public interface IDemoChart {
	
	 public static final String NAME = "name";
	 public static final String DESC = "desc";
	  
	 public String getName();
	
	  public String getDesc();
	  
	  public View execute(Context context);
}
