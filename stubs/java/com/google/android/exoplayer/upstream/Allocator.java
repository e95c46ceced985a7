// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.upstream;

/** Source of buffer memory; the stand-in buffers nothing. */
public interface Allocator {
}
