/*
 * Robolectric tests of how the home screen starts and stops. Each test starts a PhoneHost, drives
 * HomeActivity through its lifecycle, and then checks three things: which views were inflated, how
 * many service connections the application holds, and whether the search service is searching.
 * PhoneHost.start() comes before every activity build, and PhoneHost.runFor is called after setup
 * so that posted work has run before the assertions.
 */
package com.torrara.arma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.torrara.arma.service.SearchDevicesService;
import com.torrara.arma.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensWithItsViewsAndBindsItsServicesWithoutSearchingOffWifi() throws Exception {
        PhoneHost host = PhoneHost.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhoneHost.runFor(300);

        assertNotNull(activity.findViewById(R.id.home_video_render));
        assertNotNull(activity.findViewById(R.id.home_capture));
        // Portrait is the default qualifier here, so the left pane must be absent. The landscape
        // test below asserts the opposite for the same id.
        assertNull(activity.findViewById(R.id.home_left_layout));
        // Exactly three service connections are bound once the screen is set up. Compare the
        // denied-permissions test, where none are bound.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // The search service is bound, but off Wi-Fi it must not have started a search.
        assertFalse(host.service(SearchDevicesService.class).isSearching());
    }

    @Test
    public void leavingBeforeThePermissionsAreGrantedUnbindsNothing() throws Exception {
        PhoneHost.start();
        // Every permission in Config.permissions is denied before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(com.torrara.arma.Config.permissions);
        // As on a phone, unbinding a connection that was never bound throws.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        // The full lifecycle runs through destroy while unbind is set to throw. If teardown
        // unbound anything, the test would fail, and the count below must stay at zero.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOpensTheLandscapeLayout() throws Exception {
        PhoneHost.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PhoneHost.runFor(300);

        assertNotNull(activity.findViewById(R.id.home_left_layout));
        assertNotNull(activity.findViewById(R.id.home_right_layout));
    }
}
