package com.ralreno.oncon.net;

/** The outcome of one server call: its status ("0" is success), a message and the parsed answer. */
public class NetInterfaceStatusDataStruct {
	private String status;
	private String message;
	private Object obj;

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Object getObj() { return obj; }
	public void setObj(Object obj) { this.obj = obj; }
}
