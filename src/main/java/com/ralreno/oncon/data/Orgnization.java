package com.ralreno.oncon.data;

import java.io.Serializable;

/** An organisation (enterprise) of the contacts book. */
public class Orgnization implements Serializable {
	private static final long serialVersionUID = 1L;
	/** additional value of a real enterprise (no value means the same). */
	public static final String ADDITIONAL_REAL_ENT = "0";
	private long id;
	private String enter_code, enter_name, real_name, additional, count;

	public long getId() { return id; }
	public void setId(long v) { id = v; }
	public String getEnter_code() { return enter_code; }
	public void setEnter_code(String v) { enter_code = v; }
	public String getEnter_name() { return enter_name; }
	public void setEnter_name(String v) { enter_name = v; }
	public String getReal_name() { return real_name; }
	public void setReal_name(String v) { real_name = v; }
	public String getAdditional() { return additional; }
	public void setAdditional(String v) { additional = v; }
	/** Member count, as text. */
	public String getCount() { return count; }
	public void setCount(String v) { count = v; }
}
