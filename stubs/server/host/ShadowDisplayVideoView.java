package host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * A VideoView on the display of ShadowDisplaySurfaceView. A VideoView's shadow must be a
 * ShadowDisplaySurfaceView too, since its SurfaceView calls go to that shadow; Robolectric's own
 * ShadowVideoView is not one. The VideoView's own code runs: its surface is never created here, so
 * nothing plays.
 */
@Implements(VideoView.class)
public class ShadowDisplayVideoView extends ShadowDisplaySurfaceView {
}
