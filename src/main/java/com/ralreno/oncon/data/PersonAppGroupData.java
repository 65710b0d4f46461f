package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/** A folder of my apps: the apps that share one second-level class. */
public class PersonAppGroupData {
	public String app_class2_code;
	public String app_class2_name;
	public String app_class2_priority;
	public List<PersonAppData> subApps = new ArrayList<PersonAppData>();
}
