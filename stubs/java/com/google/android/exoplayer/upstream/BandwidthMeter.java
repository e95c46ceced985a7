// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.upstream;

/** Estimates the available bandwidth; DefaultBandwidthMeter is the one the app builds. */
public interface BandwidthMeter {
}
