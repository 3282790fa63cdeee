// Stand-in for the Gism attribution SDK (served by no registry): the init settings; the builder is the config.
package com.gism.sdk;

import android.app.Application;

public class GismConfig {
	String appID, appName, appChannel;

	public static GismConfig newBuilder(Application application) {
		return new GismConfig();
	}

	public GismConfig appID(String appID) {
		this.appID = appID;
		return this;
	}

	public GismConfig appName(String appName) {
		this.appName = appName;
		return this;
	}

	public GismConfig appChannel(String appChannel) {
		this.appChannel = appChannel;
		return this;
	}

	public GismConfig build() {
		return this;
	}
}
