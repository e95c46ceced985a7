// Stand-in for the EaseMob chat SDK 2.x listener com.easemob.EMEventListener (SDK not served; in-process replacement).
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
