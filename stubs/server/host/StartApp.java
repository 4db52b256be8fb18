/*
 * The start command's host (README): Robolectric stands in for the device. It starts the stub
 * servers, launches the app the way the launcher does (the launcher activity with the launch intent;
 * a deep link given as -Dlink=<type>/<data> rides in the "Message" extra as a push carries it, a
 * URI whose host is the type and whose path is the data), lets the app run for -Dseconds (default
 * 10), then writes a PNG of the screen to target/start.png and the text on it to target/start.txt.
 * The device has what a phone has and Robolectric's lacks: Play services (PlayServicesOnTheDevice),
 * a display surface for the video player (ShadowDisplaySurfaceView), a camera, and a GPS fix, by
 * default in the station's area (its radar default), elsewhere with -Dlocation=<lat>,<lon>.
 * Run it with: mvn -B -ntp test -Dtest=StartApp [-Dlink=forecast] [-Dlocation=40.1,-88.2]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi", shadows = {PlayServicesOnTheDevice.class, ShadowDisplaySurfaceView.class, ShadowDisplayVideoView.class},
        instrumentedPackages = "com.google.android.gms.common")
public class StartApp {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String[] latLon = System.getProperty("location", "39.80,-89.64").split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(latLon[0]));
        fix.setLongitude(Double.parseDouble(latLon[1]));
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            launch.putExtra("Message", "linmedia://" + link);
        }
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        Activity shown = launcher;
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }

        long until = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 10);
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }

        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(screen, text);
        Files.write(Paths.get("target/start.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Screen: target/start.png\nText on it (target/start.txt):\n" + text);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
