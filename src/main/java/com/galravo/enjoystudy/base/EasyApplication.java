/*
 * Application subclass that installs a custom uncaught-exception handler at startup and logs
 * lifecycle events. On low memory it also asks the virtual machine to run garbage collection,
 * which is only a request the runtime may ignore.
 */
package com.galravo.enjoystudy.base;

import android.app.Application;
import android.content.res.Configuration;

import unnamed.CustomExceptionHandler;
import unnamed.LogUtil2;

public class EasyApplication extends Application {

	  @Override
	  public void onCreate() {
		super.onCreate();
		LogUtil2.info(EasyApplication.class.getSimpleName(), "onCreate");
		
		CustomExceptionHandler customException = CustomExceptionHandler.getInstance();  
		// The application context is passed so the handler outlives any single activity.
		customException.init(getApplicationContext());
	  }

	  @Override
	  public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, not on production
		// devices, so this log may never appear.
		super.onTerminate();
		LogUtil2.info(EasyApplication.class.getSimpleName(), "onTerminate");
	  }

	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil2.info(EasyApplication.class.getSimpleName(), "onConfigurationChanged");
	  }

	  @Override
	  public void onLowMemory() {
		super.onLowMemory();
		LogUtil2.info(EasyApplication.class.getSimpleName(), "onLowMemory");
		System.gc();
	  }

}
