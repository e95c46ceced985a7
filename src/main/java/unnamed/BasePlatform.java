/*
 * Answers ChatCore's feature queries from PlatformConfig. The constructor keeps the context and
 * calls PlatformConfig.init with it, and each push, location, camera and mic check then reads the
 * PlatformConfig singleton. Test mode defaults to false and the channel name to null;
 * DefaultPlatform overrides both.
 */
package unnamed;

import android.content.Context;

public class BasePlatform extends ChatCore{

	PlatformHelper helper = null;
	protected Context context = null;
	
	public BasePlatform(Context context){
		this.context = context;
		PlatformConfig.init(this.context);
	}
	
	@Override
	public boolean isPushEnabled(){
		return PlatformConfig.getInstance().isPushEnabled();
	}
	
	@Override
	public boolean isLocationEnabled() {
		return PlatformConfig.getInstance().isLocationEnabled();
	}

	@Override
	public boolean isCameraEnabled() {
		return PlatformConfig.getInstance().isCameraEnabled();
	}

	@Override
	public boolean isMicEnabled() {
		return PlatformConfig.getInstance().isMicEnabled();
	}

	@Override
	public boolean isTestMode(){
		return false;
	}

	@Override
	public String getChannelName(){
		return null;
	}
}
