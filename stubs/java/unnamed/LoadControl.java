// Stand-in for the ExoPlayer 1.x player library (called here under other names); no decoder or renderer.
package unnamed;

/** Decides how much media is buffered; the stand-in buffers nothing. */
public interface LoadControl {
}
