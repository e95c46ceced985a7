/*
 * Receives a broadcast carrying chosen file paths and hands the list to an optional listener.
 * Callers call register() to start listening on the context given at construction and unregister()
 * to stop; the listener can be set at construction or later.
 */
package com.galravo.enjoystudy.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import unnamed.LogUtil2;

public class AlbumBroadcastReceiver extends BroadcastReceiver {
	
	private Context context;
	
	public AlbumBroadcastReceiver(Context ctx) {
		this(ctx, null);
	}
	
	public AlbumBroadcastReceiver(Context ctx, AlbumSelectedListener listener) {
		context = ctx;
		this.listener = listener;
	}
	
	private AlbumSelectedListener listener;
	
	/**
	 * Listens only for this receiver's own action string, so the else branch in onReceive runs
	 * only if other actions reach it.
	 */
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NAME);
		context.registerReceiver(this, filter);
	}
	
	public void unregister() {
		context.unregisterReceiver(this);
	}
	
	public void setListener(AlbumSelectedListener listener) {
		this.listener = listener;
	}

	private static final String ACTION_NAME = "com.galravo.enjoystudy.base.activity.AlbumBroadcastReceiver";
	
	public interface AlbumSelectedListener {
		void onAlbumSelected(ArrayList<String> paths);
	}
	
	@Override
	public void onReceive(Context ctx, Intent it) {
		String action = it.getAction();
		if (ACTION_NAME.equals(action)) {
			LogUtil2.debug("onReceive", "has selected……");
			// The extra may be absent, in which case null is passed to the listener unchanged.
			ArrayList<String> paths = it.getStringArrayListExtra("select_paths"); 
			if (listener != null) {
				listener.onAlbumSelected(paths);
			}
		} else {
			LogUtil2.debug("onReceive", "no has selected……");
		}
	}

}
