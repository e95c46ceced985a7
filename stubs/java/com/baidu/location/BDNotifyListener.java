// Stand-in for the Baidu location SDK's distance-notify listener; the stand-in client never notifies.
package com.baidu.location;

public abstract class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
