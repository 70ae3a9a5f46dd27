/*
 * The phone's part of the host, which Robolectric leaves out: the manifest's services bound
 * for real, its permissions granted, Wi-Fi with a DHCP lease, the MediaStore stand-in, a video
 * encoder, and the app's log on standard output.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaFormat;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.torrara.arma.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class PhoneHost {
    /** The services the app's activities bind, by class. */
    public final Map<Class<?>, Service> services = new HashMap<>();

    public static PhoneHost start() throws Exception {
        ShadowLog.stream = System.out;
        // Frames come only as the clock moves, as on a screen that refreshes in real time;
        // otherwise each frame an endless animation asks for moves the clock on by itself.
        ShadowChoreographer.setPaused(true);
        PhoneHost host = new PhoneHost();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        for (ServiceInfo serviceInfo : info.services) {
            Class<? extends Service> type = Class.forName(serviceInfo.name).asSubclass(Service.class);
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            host.services.put(type, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, type), service.onBind(intent));
        }
        host.wifi(null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The phone's H.264 encoder, a device part: this stand-in hands its YUV input on as it is.
        int frame = Config.MEDIA_RESOLUTION.getWidth() * Config.MEDIA_RESOLUTION.getHeight() * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        return host;
    }

    /** Destroys the services, as the phone does when the app goes away. */
    public void stop() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) services.get(type);
    }

    /** Runs the main looper for that many milliseconds of real time. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper in real time until the condition holds; false if it did not in time. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runFor(50);
        }
        return true;
    }

    /** Wi-Fi up with a lease from the access point at 127.0.0.1, as Helper.isConnectWLAN reads it. */
    public void wifiUp() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.gateway = 0x0100007F;
        dhcp.serverAddress = 0x0100007F;
        wifi(dhcp);
    }

    /** Null: no lease, as with Wi-Fi off. */
    private void wifi(DhcpInfo dhcp) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}
