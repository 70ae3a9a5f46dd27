package com.torrara.arma;

import static com.torrara.arma.AppRun.latestPopup;
import static com.torrara.arma.AppRun.messageDialog;
import static com.torrara.arma.AppRun.messageTitle;
import static com.torrara.arma.AppRun.text;
import static com.torrara.arma.AppRun.tip;
import static com.torrara.arma.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.helper.ShareHelper;
import com.torrara.arma.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.CameraStandIn;
import host.PhoneHost;

/**
 * RobolectricTestRunner supplies the Android views, resources and drawable shadows the helpers
 * below read on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /** Opens a home menu's popup and lets the camera's answer mark it. */
    private static View open(HomeActivity home, int button) throws InterruptedException {
        home.findViewById(button).performClick();
        // The 500 ms run comes after the click, so the popup has been shown and updated before
        // latestPopup hands back the newest one.
        PhoneHost.runFor(500);
        return latestPopup();
    }

    /**
     * True when the ImageView with the given id shows the focused select mipmap. The check reads
     * the resource id recorded by Robolectric's drawable shadow, and a view that is not an
     * ImageView makes the cast throw.
     */
    private static boolean marked(View popup, int select) {
        return shadowOf(((ImageView) popup.findViewById(select)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_public_select_focus;
    }

    /**
     * Opens the popup and taps one of its items, then runs 500 ms more so the command and the
     * camera's answer are handled before the test checks them.
     */
    private static void choose(HomeActivity home, int button, int item) throws InterruptedException {
        open(home, button).findViewById(item).performClick();
        PhoneHost.runFor(500);
    }

    @Test
    public void zoomMarksTheCamerasZoomAndSetsTheChoice() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        camera.zoom = 2;
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            View popup = open(home, R.id.home_zoom);
            assertTrue(marked(popup, R.id.popup_zoom_4x_select));
            // The 8x entry is visible for this model, unlike the Z01 in the next test.
            assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_zoom_8x).getVisibility());

            popup.findViewById(R.id.popup_zoom_2x).performClick();
            // waitFor polls the condition until it holds or 2000 ms pass, since the camera's value
            // changes only after the command is handled.
            waitFor(() -> camera.zoom == 1, 2000);
        }
    }

    @Test
    public void aZ01HasNoEightTimesZoomAndNoInfraredPalette() throws Exception {
        // Only the model string differs from the ZL13 tests, so the hidden 8x zoom and infrared
        // palette follow from the model alone.
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-Z01", true, false))) {
            HomeActivity home = app.connected();
            assertEquals(View.GONE, open(home, R.id.home_zoom).findViewById(R.id.popup_zoom_8x).getVisibility());
            assertEquals(View.GONE, open(home, R.id.home_palette).findViewById(R.id.popup_palette_infrared).getVisibility());
        }
    }

    @Test
    public void paletteMarksTheCamerasPaletteAndSetsTheChoice() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        // Palette index 3 must mark the rainbow item, and choosing infrared must set the index to
        // the ordinal of Config.PALETTE.INFRARED.
        camera.palette = 3;
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            View popup = open(home, R.id.home_palette);
            assertTrue(marked(popup, R.id.popup_palette_rainbow_select));
            assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_palette_infrared).getVisibility());

            popup.findViewById(R.id.popup_palette_infrared).performClick();
            waitFor(() -> camera.palette == Config.PALETTE.INFRARED.ordinal(), 2000);
        }
    }

    @Test
    public void sceneSetsStandardCityForestAndCustomAtOnceWithoutACustomScene() throws Exception {
        // With the second constructor argument false, the custom choice goes to the camera at once
        // with no value editor, unlike the next test where it is true.
        CameraStandIn camera = new CameraStandIn("HT-ZL13", false, false);
        // Scene indexes as used here: 1 marks city, forest is expected to set 2 and custom to set
        // 3.
        camera.scene = 1;
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            assertTrue(marked(open(home, R.id.home_scene), R.id.popup_scene_city_select));
            latestPopup().findViewById(R.id.popup_scene_forest).performClick();
            waitFor(() -> camera.scene == 2, 2000);

            choose(home, R.id.home_scene, R.id.popup_scene_custom);
            waitFor(() -> camera.scene == 3, 2000);
            // No message dialog may be open, which shows the custom scene was set without the
            // editor.
            assertNull(messageDialog());
        }
    }

    @Test
    public void customSceneOpensTheCamerasValuesAndSendsTheNewOnes() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            choose(home, R.id.home_scene, R.id.popup_scene_custom);
            // With the second argument true, the custom choice opens a message dialog whose custom
            // view holds the camera's current values: spinner positions 2 and 3 and a switch
            // tagged true.
            View dialog = messageDialog().getCustomView();
            Spinner detail = dialog.findViewById(R.id.scene_coustom_detailstrength_value);
            Spinner noise = dialog.findViewById(R.id.scene_coustom_denoising_value);
            assertEquals(2, detail.getSelectedItemPosition());
            assertEquals(3, noise.getSelectedItemPosition());
            assertEquals(true, dialog.findViewById(R.id.scene_coustom_detailmode_switch).getTag());

            // Picks detail 1 and noise 5 and flips the switch, then confirms with the positive
            // button; the camera must then hold exactly those values with the edge flag cleared.
            detail.setSelection(1);
            noise.setSelection(5);
            dialog.findViewById(R.id.scene_coustom_detailmode_switch).performClick();
            messageDialog().getDialogImpl().btnSelectPositive.performClick();
            waitFor(() -> camera.detailLevel == 1 && camera.noiseLevel == 5 && !camera.detailEdge, 2000);
        }
    }

    @Test
    public void customSceneValuesOutOfRangeAreDropped() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        // A detail level of 9 counts as out of range: the editor is not shown and the custom scene
        // is still set to 3, as for a camera without custom values.
        camera.detailLevel = 9;
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            choose(home, R.id.home_scene, R.id.popup_scene_custom);
            waitFor(() -> camera.scene == 3, 2000);
            assertNull(messageDialog());
        }
    }

    @Test
    public void calibrateSucceedsOrTellsOfTheRefusal() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            home.findViewById(R.id.home_calibrate).performClick();
            // The calibration result arrives as a tip and is compared with the localized success
            // string.
            waitFor(() -> text(R.string.home_calibrate_tipmessage_success).equals(tip()), 2000);
            camera.refuseCalibration = true;
            home.findViewById(R.id.home_calibrate).performClick();
            waitFor(() -> text(R.string.home_calibrate_tipmessage_failed).equals(tip()), 2000);
            // Both taps reached the camera, the refused one included, so the count is 2.
            assertEquals(2, camera.calibrations);
        }
    }

    @Test
    public void settingsSwitchTheDeviceScreenShowTheVersionAndDoNotSearchWhileConnected() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            View settings = open(home, R.id.home_settings);
            assertEquals(R.mipmap.ic_switch_on, shadowOf(((ImageView) settings.findViewById(R.id.popup_settings_device_screen_select)).getDrawable()).getCreatedFromResId());
            settings.findViewById(R.id.popup_settings_device_screen_layout).performClick();
            waitFor(() -> camera.deviceScreen == 0, 2000);

            // Searching while connected only shows the already-connected tip. Exactly one search
            // with code 1 stays recorded in searchCodes, so the tap added none.
            choose(home, R.id.home_settings, R.id.popup_settings_search);
            assertEquals(text(R.string.search_device_connected), tip());
            assertEquals(1, app.searchCodes.stream().filter(code -> code == 1).count());

            choose(home, R.id.home_settings, R.id.popup_settings_version);
            assertEquals(text(R.string.popup_appversion_title), messageTitle());
            // The version dialog's message is the app name followed by a version in square
            // brackets with spaces on both sides.
            assertEquals(text(R.string.app_name) + " [ 10.02.07.51 ] ", messageDialog().getMessage().toString());
        }
        // With the second argument false, both the device-screen row and the single-distance row
        // are hidden.
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-ZL13", false, false))) {
            View settings = open(app.connected(), R.id.home_settings);
            assertEquals(View.GONE, settings.findViewById(R.id.popup_settings_device_screen_layout).getVisibility());
            assertEquals(View.GONE, settings.findViewById(R.id.popup_settings_distance_single_mode_layout).getVisibility());
        }
    }

    @Test
    public void singleDistanceShowsTheReadingInTheChosenUnitOrTheFailure() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            choose(home, R.id.home_settings, R.id.popup_settings_distance_single_mode_layout);
            assertEquals(text(R.string.distance_single_wait_message), tip());
            waitFor(() -> Helper.getDeviceDistance(1234).equals(tip()), 3000);
            assertTrue(tip().endsWith(" m"));

            choose(home, R.id.home_settings, R.id.popup_settings_distance_unit);
            // Finds the unit BottomMenu among DialogX's running dialogs and calls its click
            // listener directly with index 1 and text "yard". That call must persist UNIT_YARD and
            // show "yard" in the reopened settings row.
            BottomMenu units = (BottomMenu) BaseDialog.getRunningDialogList().stream().filter(d -> d instanceof BottomMenu).findFirst().get();
            units.getOnMenuItemClickListener().onClick(units, "yard", 1);
            assertEquals(Config.DistanceUnitType.UNIT_YARD, ShareHelper.getDistanceUnit());
            assertEquals("yard", ((TextView) open(home, R.id.home_settings).findViewById(R.id.popup_settings_distance_unit_value)).getText().toString());

            camera.distance = 1000;
            latestPopup().findViewById(R.id.popup_settings_distance_single_mode_layout).performClick();
            waitFor(() -> "D = 10.9yard".equals(tip()), 3000);

            // A refused measurement replaces the wait message with the failed message.
            camera.refuseDistance = true;
            choose(home, R.id.home_settings, R.id.popup_settings_distance_single_mode_layout);
            waitFor(() -> text(R.string.distance_single_failed_message).equals(tip()), 3000);

            // A camera that stays silent keeps the wait message through 5 s of simulated time, and
            // the timeout message must follow within 3 s more.
            camera.answerDistance = false;
            choose(home, R.id.home_settings, R.id.popup_settings_distance_single_mode_layout);
            PhoneHost.runFor(5000);
            assertEquals(text(R.string.distance_single_wait_message), tip());
            waitFor(() -> text(R.string.distance_single_timeout_message).equals(tip()), 3000);
        }
    }

    @Test
    public void continuousDistanceIsPolledShownHiddenAndSwitchedOffWhenSilent() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            // Continuous readings show in this home-screen view, not in a tip.
            TextView reading = home.findViewById(R.id.home_distance_view);
            choose(home, R.id.home_settings, R.id.popup_settings_distance_continuous_mode_layout);
            waitFor(() -> text(R.string.distance_continuous_success_message).equals(tip()), 3000);
            assertEquals(2, camera.distanceState);
            assertEquals(View.VISIBLE, reading.getVisibility());
            assertEquals(Helper.getDeviceDistance(1234), reading.getText().toString());

            // Frames starting 0x33, 0x05 are counted as the app's polls. Over 2 s of simulated
            // time, 3 to 5 new ones are accepted, leaving slack for timing at either end.
            long polled = camera.received.stream().filter(frame -> frame[0] == 0x33 && frame[1] == 0x05).count();
            PhoneHost.runFor(2000);
            long more = camera.received.stream().filter(frame -> frame[0] == 0x33 && frame[1] == 0x05).count() - polled;
            assertTrue("polled " + more + " times in 2 s", more >= 3 && more <= 5);

            // Once the camera stops answering, the reading is hidden within 2 s while the mode
            // stays on.
            camera.answerDistance = false;
            PhoneHost.runFor(2000);
            assertEquals(View.GONE, reading.getVisibility());

            // Even with the camera silent, a tap switches the mode off to state 0, and a second
            // tap switches it on again.
            choose(home, R.id.home_settings, R.id.popup_settings_distance_continuous_mode_layout);
            waitFor(() -> camera.distanceState == 0, 2000);
            choose(home, R.id.home_settings, R.id.popup_settings_distance_continuous_mode_layout);
            PhoneHost.runFor(1000);
            // After 1 s the state is still 2. With no answers the timeout message appears within 7
            // s, and the app then turns the mode off itself.
            assertEquals(2, camera.distanceState);
            waitFor(() -> text(R.string.distance_continuous_timeout_message).equals(tip()), 7000);
            waitFor(() -> camera.distanceState == 0, 2000);
        }
    }

    @Test
    public void languageChangesTheHomeScreenAndThePopups() throws Exception {
        // AppRun(false) gives a home screen with no camera, which a language change does not need.
        try (AppRun app = new AppRun(false)) {
            HomeActivity home = app.home();
            choose(home, R.id.home_settings, R.id.popup_settings_russian);
            // Expected strings come from a context localized to Russian by
            // Helper.getLanguageContext, so the test never spells out the Russian text.
            Context russian = Helper.getLanguageContext(RuntimeEnvironment.getApplication(), Config.Language.RUSSIAN);

            assertEquals(Config.Language.RUSSIAN, ShareHelper.getLanguage());
            assertEquals(russian.getString(R.string.home_gallery_text), ((TextView) home.findViewById(R.id.home_gallery_text)).getText().toString());
            assertEquals(russian.getString(R.string.home_settings_text), ((TextView) home.findViewById(R.id.home_settings_text)).getText().toString());
            View settings = open(home, R.id.home_settings);
            assertTrue(marked(settings, R.id.popup_settings_russian_select));
            // The search row is a ViewGroup whose first child holds its label.
            TextView search = (TextView) ((ViewGroup) settings.findViewById(R.id.popup_settings_search)).getChildAt(0);
            assertEquals(russian.getString(R.string.label_search), search.getText().toString());
        }
    }

    @Test
    public void everySettingIsRefusedWhileDisconnectedAndWhileCvbsIsOn() throws Exception {
        try (AppRun app = new AppRun(false)) {
            HomeActivity home = app.home();
            // Without a camera, every choice, the device-screen switch included, must answer with
            // the operation-failed tip.
            int[][] choices = {{R.id.home_zoom, R.id.popup_zoom_2x}, {R.id.home_scene, R.id.popup_scene_city},
                    {R.id.home_palette, R.id.popup_palette_blackhot}, {R.id.home_settings, R.id.popup_settings_device_screen_layout}};
            for (int[] choice : choices) {
                // The tip is cleared before each choice so that a tip left by the previous one
                // cannot pass the assertion.
                AppRun.clearTip();
                choose(home, choice[0], choice[1]);
                assertEquals(text(R.string.operation_failed_tipmessage), tip());
            }
            AppRun.clearTip();
            home.findViewById(R.id.home_calibrate).performClick();
            PhoneHost.runFor(300);
            assertEquals(text(R.string.operation_failed_tipmessage), tip());
        }
        // With the third argument true, the camera reports the state in which zoom, scene, palette
        // and calibration are refused with the CVBS message.
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, true);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            PhoneHost.runFor(500);
            int[][] choices = {{R.id.home_zoom, R.id.popup_zoom_2x}, {R.id.home_scene, R.id.popup_scene_city},
                    {R.id.home_palette, R.id.popup_palette_blackhot}};
            for (int[] choice : choices) {
                AppRun.clearTip();
                choose(home, choice[0], choice[1]);
                assertEquals(text(R.string.home_cvbs_timpmessage_2), tip());
            }
            AppRun.clearTip();
            home.findViewById(R.id.home_calibrate).performClick();
            PhoneHost.runFor(300);
            assertEquals(text(R.string.home_cvbs_timpmessage_2), tip());
            // Nothing reached the camera: zoom, scene, palette and calibration count must add up
            // to zero.
            assertEquals(0, camera.zoom + camera.scene + camera.palette + camera.calibrations);
        }
    }
}
