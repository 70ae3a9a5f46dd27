/*
 * Robolectric tests of finding cameras, connecting to one, verifying its model, and then keeping
 * or losing the link. They check the search and connection codes AppRun records in order, the
 * dialog titles and tips shown, and the frames each CameraStandIn has received. Most tests run the
 * whole path from HomeActivity's automatic search to a verified link through app.connected().
 * Others use AppRun(false) and call the socket's connectDevice and releaseConnect directly, to
 * reach one failure at a time. Received frames are matched by their first byte as a command.
 */
package com.torrara.arma;

import static com.torrara.arma.AppRun.messageDialog;
import static com.torrara.arma.AppRun.messageTitle;
import static com.torrara.arma.AppRun.text;
import static com.torrara.arma.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.service.SearchDevicesService;
import com.torrara.arma.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.List;

import host.CameraStandIn;
import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class SearchConnectTest {

    /**
     * This counts received frames whose first byte equals cmd. Since a byte is signed, it can only
     * match commands up to 0x7F.
     */
    private static long frames(CameraStandIn camera, int cmd) {
        return camera.received.stream().filter(frame -> frame[0] == cmd).count();
    }

    @Test
    public void searchFindsTheCameraThenConnectsAndVerifiesIt() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            app.connected();

            // One search run records 1 then 2. The empty-search test shows that a second search
            // appends another 1.
            assertEquals(Arrays.asList(1, 2), app.searchCodes);
            RemotelyDevice found = app.host.service(SearchDevicesService.class).getSearchDevices().get(0);
            // The camera answers on the loopback address, so that is the host found, and its
            // stream address is carried along as rtsp.
            assertEquals("127.0.0.1", found.host);
            assertEquals(camera.streamAddress(), found.rtsp);
            assertEquals(Arrays.asList(1, 3), app.connectionCodes);
            assertEquals(text(R.string.connect_success_tipmessage), AppRun.tip());
            assertEquals("A0-B1-C2-D3-E4-F5", app.socket().getConnectionDevice().mac);
            // Exactly one 0x32 frame must arrive within 3000 ms of connecting; a second one would
            // fail the count.
            waitFor(() -> frames(camera, 0x32) == 1, 3000);

            // More pulses than the three that may go unfed: each answer feeds the link.
            PhoneHost.runFor(5000);
            assertTrue(frames(camera, 0x31) >= 5);
            assertTrue(app.socket().isConnect());

            // The screen stays on while connected, until the home screen goes away.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // close() runs here inside the try, and try-with-resources calls it again on exit, so
            // a second close must be harmless.
            app.close();
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void withNoCameraTheSearchEmptyDialogSearchesAgain() throws Exception {
        // AppRun(true) with no camera: the search runs and finds nothing.
        try (AppRun app = new AppRun(true)) {
            app.home();
            // Once code 2 is recorded, the search-empty dialog must be up. Its positive button
            // starts another search, which appends a 1.
            waitFor(() -> app.searchCodes.contains(2), 10000);
            assertEquals(text(R.string.search_empty_title), messageTitle());

            messageDialog().getDialogImpl().btnSelectPositive.performClick();
            PhoneHost.runFor(200);
            assertEquals(Arrays.asList(1, 2, 1), app.searchCodes);
        }
    }

    @Test
    public void anUnsupportedModelIsReleased() throws Exception {
        // HT-X99 is a model the app does not support. After the unsupported dialog, the link is
        // released and the device type is still TYPE_Z01.
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-X99", true, false))) {
            app.home();
            waitFor(() -> text(R.string.infotype_unsupported_title).equals(messageTitle()), 15000);
            assertFalse(app.socket().isConnect());
            assertEquals(Config.DeviceType.TYPE_Z01, Z01Application.getDeviceType());
        }
    }

    @Test
    public void aModelQueryLeftUnansweredFailsVerification() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        camera.answerModelQuery = false;
        try (AppRun app = new AppRun(true, camera)) {
            app.home();
            // The camera ignores the model query, but the connection itself still records code 3.
            // The link then stays up for 4000 ms more. Only in the next 2000 ms does the
            // failed-verification dialog appear and the link drop, so the wait lasts between 4 and
            // 6 seconds after code 3.
            waitFor(() -> app.connectionCodes.contains(3), 15000);
            PhoneHost.runFor(4000);
            assertTrue(app.socket().isConnect());
            waitFor(() -> text(R.string.infotype_failed_title).equals(messageTitle()), 2000);
            assertFalse(app.socket().isConnect());
        }
    }

    @Test
    public void aCameraThatGoesAwayGivesTheDisconnectedDialog() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            app.connected();
            camera.dropConnections();
            // After the camera drops its connections, code 4 must be recorded within 5000 ms, with
            // the disconnect dialog up and the socket down.
            waitFor(() -> app.connectionCodes.contains(4), 5000);
            assertEquals(text(R.string.disconnect_title), messageTitle());
            assertFalse(app.socket().isConnect());
        }
    }

    @Test
    public void aRefusedConnectionGivesTheConnectFailedDialog() throws Exception {
        try (AppRun app = new AppRun(false)) {
            app.home();
            // This run has no camera, so nothing answers at 127.0.0.1. The connect fails,
            // recording 1 then 2 and showing the connect-failed dialog.
            RemotelyDevice nobody = new RemotelyDevice();
            nobody.host = "127.0.0.1";
            app.socket().connectDevice(nobody);
            waitFor(() -> app.connectionCodes.contains(2), 5000);
            assertEquals(Arrays.asList(1, 2), app.connectionCodes);
            assertEquals(text(R.string.connect_failed_title), messageTitle());
        }
    }

    @Test
    public void aConnectionReleasedWhileConnectingCallsNothingBack() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(false, camera)) {
            RemotelyDevice device = new RemotelyDevice();
            device.host = camera.host;
            app.socket().connectDevice(device);
            // releaseConnect follows connectDevice with no wait between them. Within 1000 ms, no
            // code beyond the first may be recorded and the socket must stay down.
            app.socket().releaseConnect();
            PhoneHost.runFor(1000);
            assertEquals(Arrays.asList(1), app.connectionCodes);
            assertFalse(app.socket().isConnect());
        }
    }

    @Test
    public void theDevicesPopupMarksTheConnectedOneAndSwitches() throws Exception {
        // The two cameras listen on distinct loopback addresses, so both are found and can be told
        // apart by host.
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-ZL13", true, false, "127.0.0.1"),
                new CameraStandIn("HT-ZL13", true, false, "127.0.0.2"))) {
            HomeActivity home = app.connected();
            List<RemotelyDevice> found = app.host.service(SearchDevicesService.class).getSearchDevices();
            assertEquals(2, found.size());
            String connected = app.socket().getConnectionDevice().host;
            // The list order is not fixed, so "other" is whichever of the two hosts is not the
            // connected one.
            String other = found.get(0).host.equals(connected) ? found.get(1).host : found.get(0).host;

            ListView list = openDevices(home);
            assertEquals(View.VISIBLE, row(list, connected).findViewById(R.id.popup_device_selected).getVisibility());
            assertEquals(View.GONE, row(list, other).findViewById(R.id.popup_device_selected).getVisibility());

            // Picking the camera that is already connected must change nothing: the host stays the
            // same and no new code is recorded.
            click(list, connected);
            PhoneHost.runFor(500);
            assertEquals(connected, app.socket().getConnectionDevice().host);
            assertEquals(Arrays.asList(1, 3), app.connectionCodes);

            // The switch counts as settled only once the other camera is connected and has
            // received its single 0x32 frame.
            click(openDevices(home), other);
            waitFor(() -> app.socket().isConnect() && app.socket().getConnectionDevice().host.equals(other), 5000);
            // Settled: the model verified and the time synced on the other camera.
            CameraStandIn otherCamera = app.cameras.stream().filter(camera -> camera.host.equals(other)).findFirst().get();
            waitFor(() -> frames(otherCamera, 0x32) == 1, 5000);

            openDevices(home);
            // The devices popup's search button starts a fresh search, which appends a 1.
            AppRun.latestPopup().findViewById(R.id.popup_devices_search).performClick();
            PhoneHost.runFor(200);
            assertEquals(Arrays.asList(1, 2, 1), app.searchCodes);
        }
    }

    /**
     * Opens the settings popup, then its devices entry, with 200 ms after each click, and returns
     * the latest popup's list. Each call therefore leaves a new popup as the latest one.
     */
    private static ListView openDevices(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.home_settings).performClick();
        PhoneHost.runFor(200);
        AppRun.latestPopup().findViewById(R.id.popup_settings_devices).performClick();
        PhoneHost.runFor(200);
        return AppRun.latestPopup().findViewById(R.id.popup_devices_listview);
    }

    /**
     * Returns the row index for host in adapter order. A host that is not listed fails the test
     * outright.
     */
    private static int position(ListView list, String host) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (host.equals(((RemotelyDevice) list.getAdapter().getItem(i)).host)) {
                return i;
            }
        }
        throw new AssertionError(host + " not listed");
    }

    private static View row(ListView list, String host) {
        // Builds a fresh row from the adapter instead of reading an on-screen child, so the row
        // reflects the adapter's current data.
        return list.getAdapter().getView(position(list, host), null, list);
    }

    private static void click(ListView list, String host) {
        int position = position(list, host);
        // Drives the list's item click listener as a tap would, passing the position as the id as
        // well.
        list.performItemClick(row(list, host), position, position);
    }
}
