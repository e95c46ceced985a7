// Stand-in for the ExoPlayer 1.x player library; no decoder or renderer.
package com.google.android.exoplayer.text;

/** A subtitle cue; the stand-in produces none. */
public class Cue {
}
