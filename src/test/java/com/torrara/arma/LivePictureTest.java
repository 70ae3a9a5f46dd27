/*
 * Robolectric tests of the home screen's live picture: playing the stream, stalls and ended
 * streams, capture to a JPEG, and recording to an MP4. Native graphics mode makes bitmaps hold
 * real pixels. Each test opens an AppRun around CameraStandIn cameras in try-with-resources, so
 * AppRun.close runs even when an assertion fails. A test usually waits for HomeActivity to connect
 * and play, then clicks the screen's buttons and checks tips, dialog titles, view states and the
 * gallery. PhoneHost.runFor and AppRun.waitFor set how long each stage may take.
 */
package com.torrara.arma;

import static com.torrara.arma.AppRun.messageTitle;
import static com.torrara.arma.AppRun.text;
import static com.torrara.arma.AppRun.tip;
import static com.torrara.arma.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torrara.arma.bean.PictureUri;
import com.torrara.arma.bean.VideoUri;
import com.torrara.arma.helper.GalleryHelper;
import com.torrara.arma.ui.activity.GalleryActivity;
import com.torrara.arma.ui.activity.HomeActivity;
import com.torrara.arma.widget.ThermalRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import host.CameraStandIn;
import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePictureTest {

    private static ThermalRenderView render(HomeActivity home) {
        return home.findViewById(R.id.home_video_render);
    }

    /**
     * Playing means the render view has produced a bitmap. The wait allows up to 10000 ms for the
     * first one.
     */
    private static void playing(HomeActivity home) throws InterruptedException {
        waitFor(() -> render(home).getBitmap() != null, 10000);
    }

    @Test
    public void theStreamPlaysOnceConnectedAndShowsTheCamerasPicture() throws Exception {
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-ZL13", true, false))) {
            HomeActivity home = app.connected();
            playing(home);

            // The play button must be gone once frames are shown.
            assertEquals(View.GONE, home.findViewById(R.id.home_video_play).getVisibility());
            // The camera's picture runs from dark on the left to light on the right.
            Bitmap shown = render(home).getBitmap();
            // This samples one row two pixels above the bottom, two pixels in from each edge. The
            // right pixel's red channel must exceed the left one's by more than 40, which only a
            // picture that brightens from left to right passes.
            int y = shown.getHeight() - 2;
            assertTrue(Color.red(shown.getPixel(2, y)) + 40 < Color.red(shown.getPixel(shown.getWidth() - 3, y)));
        }
    }

    @Test
    public void threeSecondsWithoutAFrameReleaseThePlayer() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            playing(app.connected());
            // The stall is timed in two steps. After 2000 ms frozen, the stream must still be open
            // (count 1). It must then close within the next 3000 ms, so the release falls between
            // 2 and 5 seconds after the freeze.
            camera.streamFrozen = true;
            PhoneHost.runFor(2000);
            assertEquals(1, camera.streamsOpen.get());
            waitFor(() -> camera.streamsOpen.get() == 0, 3000);
        }
    }

    @Test
    public void anEndedStreamIsReplayedFiveTimesThenThePlayButtonShows() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            playing(home);
            // After the stream ends, the play button must still not be clickable 8000 ms later,
            // while replays go on. Within the following 8000 ms it must become clickable and
            // visible.
            camera.stopStream();
            PhoneHost.runFor(8000);
            assertFalse(home.findViewById(R.id.home_video_play).isClickable());
            waitFor(() -> home.findViewById(R.id.home_video_play).isClickable(), 8000);
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_video_play).getVisibility());
        }
    }

    @Test
    public void withNoConnectionThePlayButtonSaysSo() throws Exception {
        // The first argument is false and no camera is given, so nothing is connected when the
        // play button is clicked.
        try (AppRun app = new AppRun(false)) {
            app.home().findViewById(R.id.home_video_play).performClick();
            PhoneHost.runFor(300);
            assertEquals(text(R.string.videoplay_disconnect_title), messageTitle());
        }
    }

    @Test
    public void onAZ01CvbsOutputStopsTheStreamAndTellsSo() throws Exception {
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-Z01", true, true))) {
            HomeActivity home = app.home();
            waitFor(() -> home.findViewById(R.id.home_cvbstip_view).getVisibility() == View.VISIBLE, 15000);
            // Once the CVBS tip shows, 3000 more ms pass. By then no bitmap may have been rendered
            // and the play button must be showing, so the stream was stopped rather than played.
            PhoneHost.runFor(3000);
            assertNull(render(home).getBitmap());
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_video_play).getVisibility());
        }
    }

    @Test
    public void captureSavesTheFrameAsAJpegInTheGallery() throws Exception {
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-ZL13", true, false))) {
            HomeActivity home = app.connected();
            playing(home);
            home.findViewById(R.id.home_capture).performClick();
            PhoneHost.runFor(300);

            assertEquals(text(R.string.home_capture_success), tip());
            // Exactly one picture must be saved per capture click.
            List<PictureUri> pictures = GalleryHelper.getPictures(Config.MediaType.PICTURE_LOCAL);
            assertEquals(1, pictures.size());
            // The saved file is read back through the content resolver and decoded. Its size must
            // equal Config.MEDIA_RESOLUTION.
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(pictures.get(0).picture_uri)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                assertEquals(Config.MEDIA_RESOLUTION.getWidth(), saved.getWidth());
                assertEquals(Config.MEDIA_RESOLUTION.getHeight(), saved.getHeight());
            }
        }
    }

    @Test
    public void captureIsRefusedWithoutAConnectionOrAFrame() throws Exception {
        // The first refusal case has no connection, which gives the generic operation-failed tip.
        try (AppRun app = new AppRun(false)) {
            app.home().findViewById(R.id.home_capture).performClick();
            PhoneHost.runFor(300);
            assertEquals(text(R.string.operation_failed_tipmessage), tip());
        }
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        // The stream is frozen before the app starts, so no first frame ever arrives and playing()
        // is not awaited. The capture then gets home_capture_failed_1 and nothing is saved.
        camera.streamFrozen = true;
        try (AppRun app = new AppRun(true, camera)) {
            HomeActivity home = app.connected();
            home.findViewById(R.id.home_capture).performClick();
            PhoneHost.runFor(300);
            assertEquals(text(R.string.home_capture_failed_1), tip());
            assertTrue(GalleryHelper.getPictures(Config.MediaType.PICTURE_LOCAL).isEmpty());
        }
    }

    @Test
    public void recordWritesTheFramesIntoAnMp4InTheGallery() throws Exception {
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-ZL13", true, false))) {
            HomeActivity home = app.connected();
            playing(home);
            home.findViewById(R.id.home_record).performClick();
            // 1500 ms into recording, the label must show the focused text and the timer must be
            // visible.
            PhoneHost.runFor(1500);
            assertEquals(text(R.string.home_record_text_focus), ((TextView) home.findViewById(R.id.home_record_text)).getText().toString());
            assertEquals(View.VISIBLE, home.findViewById(R.id.home_record_time).getVisibility());

            // Opening the gallery mid-recording raises the recording tip dialog instead. The
            // negative button dismisses it, and the recording continues, since the next record
            // click stops it with a success tip.
            home.findViewById(R.id.home_gallery).performClick();
            PhoneHost.runFor(300);
            assertEquals(text(R.string.recording_tip_title), messageTitle());
            AppRun.messageDialog().getDialogImpl().btnSelectNegative.performClick();

            home.findViewById(R.id.home_record).performClick();
            waitFor(() -> text(R.string.home_record_success).equals(tip()), 5000);
            assertEquals(text(R.string.home_record_text), ((TextView) home.findViewById(R.id.home_record_text)).getText().toString());
            List<VideoUri> videos = GalleryHelper.getVideos(Config.MediaType.VIDEO_LOCAL);
            assertEquals(1, videos.size());
            File file = new File(GalleryHelper.getVideoDetails(videos.get(0)).video_storage);
            // This is width × height × 3 / 2 bytes, the size of one 4:2:0 YUV frame; for example,
            // 640×480 would give 460800. The file must hold at least two such frames, and its
            // length must be an exact multiple of one frame.
            int frame = Config.MEDIA_RESOLUTION.getWidth() * Config.MEDIA_RESOLUTION.getHeight() * 3 / 2;
            assertTrue(file.getName().endsWith(".MP4"));
            assertTrue(file.length() >= 2L * frame);
            assertEquals(0, file.length() % frame);
        }
    }

    @Test
    public void leavingTheScreenStopsTheRecording() throws Exception {
        try (AppRun app = new AppRun(true, new CameraStandIn("HT-ZL13", true, false))) {
            HomeActivity home = app.connected();
            playing(home);
            home.findViewById(R.id.home_record).performClick();
            PhoneHost.runFor(1000);
            // Leaving the screen mid-recording must still put exactly one video in the gallery
            // within 5000 ms.
            app.leave();
            waitFor(() -> GalleryHelper.getVideos(Config.MediaType.VIDEO_LOCAL).size() == 1, 5000);
        }
    }
}
