// Stand-in for the Gism attribution SDK (served by no registry): the OAID callback.
package com.gism.sdk.callback;

public interface onOaidGetCallback {
	void onOaidGet(String oaid);
}
