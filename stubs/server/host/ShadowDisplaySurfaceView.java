package host;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose holder has a valid surface, as on a device with a display; Robolectric's own
 * holder has none, and the player refuses to start on an invalid surface. The surface is an
 * ImageReader's, which is valid under both graphics modes: under NATIVE graphics a Surface made
 * from a SurfaceTexture has no native surface behind it and is never valid.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    private final ImageReader display = ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 1);
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return display.getSurface();
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
