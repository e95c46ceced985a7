/*
 * BasePlatform variant that reports test mode and built-in as true and uses the app's package name
 * as its channel name.
 */
package unnamed;

import android.content.Context;

public class DefaultPlatform extends BasePlatform {
	
	public DefaultPlatform(Context context){
		super(context);
	}
	
	@Override
	public boolean isTestMode(){
		return true;
	}
	
	@Override
	public boolean isBuiltIn(){
		return true;
	}
	
	@Override
	public String getChannelName(){
		return context.getPackageName();
	}
}
