// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer;

/** Decides how much media is buffered; the stand-in buffers nothing. */
public interface LoadControl {
}
