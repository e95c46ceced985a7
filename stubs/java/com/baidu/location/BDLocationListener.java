// Stand-in for the Baidu location SDK's listener interface (old 3.x/4.x shape with onReceivePoi).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
