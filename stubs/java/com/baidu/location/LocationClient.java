// Stand-in for the Baidu location SDK's LocationClient (a device location service): only the members
// the project calls. It never reports a location; start/stop only track the started state.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private boolean started;

	public LocationClient(Context context) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
