// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {
	public DefaultAllocator(int individualAllocationSize) {
	}
}
