/*
 * Exercises the gallery screens, the picture and video lists with their detail views, and the
 * cloud popup that lists and downloads the camera's files over FTP, all under Robolectric. Local
 * media is seeded through GalleryHelper's insert methods, and screens are opened with AppRun.open
 * from intents carrying a Config.MediaType extra. The tests then tap, swipe and pick menu items
 * before checking titles, detail fields, started intents and the gallery's contents. Cloud tests
 * connect a CameraStandIn whose FTP root holds Photo and Video folders, and they rename, delete or
 * copy files there or stop its server to produce empty, failed and new listings.
 */
package com.torrara.arma;

import static com.torrara.arma.AppRun.latestPopup;
import static com.torrara.arma.AppRun.messageDialog;
import static com.torrara.arma.AppRun.messageTitle;
import static com.torrara.arma.AppRun.pickMenu;
import static com.torrara.arma.AppRun.text;
import static com.torrara.arma.AppRun.tip;
import static com.torrara.arma.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrara.arma.adapter.CloudFilesAdapter;
import com.torrara.arma.adapter.PicturesAdapter;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.bean.PictureUri;
import com.torrara.arma.bean.VideoUri;
import com.torrara.arma.helper.DownloadHelperX;
import com.torrara.arma.helper.FileHelper;
import com.torrara.arma.helper.GalleryHelper;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.service.FtpClientService;
import com.torrara.arma.ui.activity.GalleryActivity;
import com.torrara.arma.ui.activity.HomeActivity;
import com.torrara.arma.ui.activity.PictureActivity;
import com.torrara.arma.ui.activity.PlayActivity;
import com.torrara.arma.ui.activity.VideoActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.CameraStandIn;
import host.PhoneHost;

/**
 * Native graphics mode gives bitmaps real pixels and sizes, which the resolution text and
 * upright() depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Builds the intent a screen is opened with; the media type extra picks local or cloud
     * pictures or videos.
     */
    private static Intent gallery(Class<?> screen, Config.MediaType type) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Config.PARAM_MEDIA_TYPE, type);
    }

    /** Pictures the camera took, put into the phone's gallery as the app's capture does. */
    private static void capture(int count, int width, int height) {
        // Each picture gets a different red channel so the bitmaps differ, and the assertion fails
        // the test if the gallery insert reports failure.
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 90, 160));
            assertTrue(GalleryHelper.insertBitmapToGallery(bitmap));
        }
    }

    private static String title(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString();
    }

    /**
     * Compares the shown drawable's shape with the wanted orientation. A 64x48 picture is
     * landscape, so it counts as upright only after a quarter turn. No drawable yet gives false,
     * which keeps waitFor polling.
     */
    private static boolean upright(View image, boolean upright) {
        android.graphics.drawable.Drawable shown = ((ImageView) image).getDrawable();
        return shown != null && (shown.getIntrinsicWidth() < shown.getIntrinsicHeight()) == upright;
    }

    /**
     * A horizontal swipe made of one down and one up event 100 ms apart at y 50; a from value
     * larger than to moves left.
     */
    private static void swipe(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void theGalleryButtonOpensTheFourGalleries() throws Exception {
        try (AppRun app = new AppRun(false)) {
            HomeActivity home = app.home();
            home.findViewById(R.id.home_gallery).performClick();
            // getNextStartedActivity returns the intent the click asked to start without starting
            // it, so the test opens it through AppRun.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());

            GalleryActivity gallery = app.open(GalleryActivity.class, opened);
            // The four entries map in order to the values of Config.MediaType, so entry i must
            // carry values()[i] and open PictureActivity for the first two and VideoActivity for
            // the last two.
            int[] entries = {R.id.gallery_picture_local, R.id.gallery_picture_cloud, R.id.gallery_video_local, R.id.gallery_video_cloud};
            Class<?>[] screens = {PictureActivity.class, PictureActivity.class, VideoActivity.class, VideoActivity.class};
            for (int i = 0; i < entries.length; i++) {
                gallery.findViewById(entries[i]).performClick();
                Intent next = shadowOf(gallery).getNextStartedActivity();
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                assertEquals(Config.MediaType.values()[i], next.getSerializableExtra(Config.PARAM_MEDIA_TYPE));
            }
        }
    }

    @Test
    public void picturesOpenInDetailSwipeRotateAndCloseOnBack() throws Exception {
        try (AppRun app = new AppRun(false)) {
            PictureActivity pictures = app.open(PictureActivity.class, gallery(PictureActivity.class, Config.MediaType.PICTURE_LOCAL));
            // An empty gallery first shows the nothing view, and its search button reloads after
            // the three captures.
            assertEquals(View.VISIBLE, pictures.findViewById(R.id.picture_nothing).getVisibility());
            capture(3, 64, 48);
            pictures.findViewById(R.id.picture_nothing_search).performClick();
            GridView grid = pictures.findViewById(R.id.picture_gridview);
            assertEquals(3, grid.getAdapter().getCount());
            assertEquals(View.VISIBLE, grid.getVisibility());

            // Clicking position 0 opens the detail view, titled with its position over the count.
            grid.performItemClick(null, 0, 0);
            assertEquals(View.VISIBLE, pictures.findViewById(R.id.picture_detailed).getVisibility());
            assertEquals("1 / 3", title(pictures));
            PictureUri first = (PictureUri) grid.getAdapter().getItem(0);
            assertEquals(first.picture_name, ((TextView) pictures.findViewById(R.id.picture_detailed_filename)).getText().toString());
            assertEquals("64x48", ((TextView) pictures.findViewById(R.id.picture_detailed_resolution)).getText().toString());
            String storage = ((TextView) pictures.findViewById(R.id.picture_detailed_storage)).getText().toString();
            // The size text must be FileHelper's formatting of the length of the file at the shown
            // storage path.
            assertEquals(FileHelper.getFileSize(new File(storage).length()), ((TextView) pictures.findViewById(R.id.picture_detailed_filesize)).getText().toString());
            assertFalse(((TextView) pictures.findViewById(R.id.picture_detailed_capturetime)).getText().toString().isEmpty());

            View image = pictures.findViewById(R.id.picture_detailed_image);
            // A leftward swipe moves from 1 to 2. Two rightward swipes go back to 1 and then wrap
            // to the last picture, 3 of 3.
            swipe(image, 200, 20);
            assertEquals("2 / 3", title(pictures));
            swipe(image, 20, 200);
            swipe(image, 20, 200);
            assertEquals("3 / 3", title(pictures));

            pictures.findViewById(R.id.picture_detailed_rotate).performClick();
            // The 64x48 picture now stands upright.
            waitFor(() -> upright(image, true), 5000);
            // The next picture turns by a quarter on its first tap too.
            swipe(image, 200, 20);
            // It first shows landscape, so the previous picture's rotation is not carried over to
            // it.
            waitFor(() -> upright(image, false), 5000);
            pictures.findViewById(R.id.picture_detailed_rotate).performClick();
            waitFor(() -> upright(image, true), 5000);

            // A picture gone from the gallery opens with no details.
            pictures.getContentResolver().delete(first.picture_uri, null, null);
            grid.performItemClick(null, 0, 0);
            // The grid still lists the removed entry, so the title counts 3 while the filename
            // field is empty.
            assertEquals("1 / 3", title(pictures));
            assertEquals("", ((TextView) pictures.findViewById(R.id.picture_detailed_filename)).getText().toString());

            // The first back press only closes the detail view and restores the list title; the
            // second finishes the screen.
            pictures.onBackPressed();
            assertEquals(View.GONE, pictures.findViewById(R.id.picture_detailed).getVisibility());
            assertEquals(text(R.string.picture_title), title(pictures));
            assertFalse(pictures.isFinishing());
            pictures.onBackPressed();
            assertTrue(pictures.isFinishing());
        }
    }

    @Test
    public void theMenuSelectsDeletesAndSharesPictures() throws Exception {
        try (AppRun app = new AppRun(false)) {
            capture(10, 32, 24);
            PictureActivity pictures = app.open(PictureActivity.class, gallery(PictureActivity.class, Config.MediaType.PICTURE_LOCAL));
            GridView grid = pictures.findViewById(R.id.picture_gridview);
            PicturesAdapter adapter = (PicturesAdapter) grid.getAdapter();

            pictures.findViewById(R.id.titlebar_menu).performClick();
            // pickMenu takes a menu entry's index. As used here, 0 selects all, 1 clears the
            // selection, 2 deletes and 3 shares; sharing with nothing selected gives the
            // no-selection tip.
            pickMenu(3);
            assertEquals(text(R.string.gallery_menu_failed_noselected), tip());

            pickMenu(0);
            assertEquals(10, adapter.getSelectedPictures().size());
            pickMenu(3);
            // Sharing all ten is refused with the share-max tip; the exact limit is not checked.
            assertEquals(text(R.string.gallery_menu_failed_sharemax), tip());
            pickMenu(1);
            assertEquals(0, adapter.getSelectedPictures().size());

            // getView builds fresh rows whose select buttons change the adapter's selection, here
            // picking positions 0 and 1.
            adapter.getView(0, null, grid).findViewById(R.id.gallery_item_select).performClick();
            adapter.getView(1, null, grid).findViewById(R.id.gallery_item_select).performClick();
            pickMenu(3);
            // The share goes through a chooser intent wrapping ACTION_SEND_MULTIPLE, with one
            // stream URI per selected picture.
            Intent chooser = shadowOf(pictures).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
            ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(adapter.getSelectedPictures().get(0).picture_uri, uris.get(0));
            assertEquals(2, uris.size());

            // The selection is copied and the first file's path is read before deleting, because
            // the checks need them after the entries are gone.
            List<PictureUri> doomed = new ArrayList<>(adapter.getSelectedPictures());
            String doomedFile = GalleryHelper.getPictureDetails(doomed.get(0)).picture_storage;
            pickMenu(2);
            PhoneHost.runFor(300);
            assertEquals(text(R.string.gallery_delete_title), messageTitle());
            // Deletion waits for a titled confirmation dialog. After its positive button, the
            // grid, the gallery query and the file itself must all lose the two pictures.
            messageDialog().getDialogImpl().btnSelectPositive.performClick();
            waitFor(() -> grid.getAdapter().getCount() == 8, 3000);
            assertEquals(8, GalleryHelper.getPictures(Config.MediaType.PICTURE_LOCAL).size());
            assertFalse(new File(doomedFile).exists());
        }
    }

    /** The camera's pictures listed in the cloud popup of the downloaded pictures. */
    private static ListView cloudList(PictureActivity pictures) throws InterruptedException {
        // The cloud button opens a popup whose list becomes visible only once the camera's listing
        // has arrived, waited on for up to 5 s.
        pictures.findViewById(R.id.picture_cloud).performClick();
        View popup = latestPopup();
        waitFor(() -> popup.findViewById(R.id.cloud_files_content_listview).getVisibility() == View.VISIBLE, 5000);
        return popup.findViewById(R.id.cloud_files_content_listview);
    }

    @Test
    public void downloadedPicturesListTheCamerasFilesAndDownloadThem() throws Exception {
        try (AppRun app = new AppRun(false)) {
            PictureActivity pictures = app.open(PictureActivity.class, gallery(PictureActivity.class, Config.MediaType.PICTURE_CLOUD));
            pictures.findViewById(R.id.picture_cloud).performClick();
            // Without a connection the popup shows the disconnected message instead of a list.
            assertEquals(text(R.string.popup_cloud_disconnected),
                    ((TextView) latestPopup().findViewById(R.id.cloud_files_content_tips_message)).getText().toString());
            // A download before any listing fails with the message, and no crash.
            app.host.service(FtpClientService.class).downloadFiles(List.of(new CloudFile()), Config.FTPType.PICTURES);
            waitFor(() -> text(R.string.popup_cloud_download_pictures_failed_message).equals(tip()), 2000);
        }
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            app.connected();
            PictureActivity pictures = app.open(PictureActivity.class, gallery(PictureActivity.class, Config.MediaType.PICTURE_CLOUD));
            ListView list = cloudList(pictures);
            CloudFilesAdapter adapter = (CloudFilesAdapter) list.getAdapter();
            // The listing runs newest name first: 120200 at position 0 and 120000 at position 2,
            // with sizes taken from the files on the FTP root.
            assertEquals("IR_20250101_120200.JPG", ((CloudFile) adapter.getItem(0)).file_name);
            assertEquals("IR_20250101_120000.JPG", ((CloudFile) adapter.getItem(2)).file_name);
            assertEquals(new File(camera.ftpRoot(), "Photo/IR_20250101_120000.JPG").length(), ((CloudFile) adapter.getItem(2)).file_size);

            View popup = latestPopup();
            // Select-all toggles: three files, then none, then all three again before the
            // download.
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            assertEquals(3, adapter.getSelectFiles().size());
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            assertEquals(0, adapter.getSelectFiles().size());
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            popup.findViewById(R.id.cloud_files_download).performClick();
            List<CloudFile> files = app.host.service(FtpClientService.class).getFtpFiles(Config.FTPType.PICTURES);
            // getFtpFiles gives the listing's CloudFile objects, whose cloud_type turns Downloaded
            // as each finishes.
            waitFor(() -> files.stream().allMatch(file -> file.cloud_type == CloudFile.CloudType.Downloaded), 10000);
            assertEquals(3, GalleryHelper.getPictures(Config.MediaType.PICTURE_CLOUD).size());
            PictureUri downloaded = GalleryHelper.getPictures(Config.MediaType.PICTURE_CLOUD).get(0);
            assertEquals("IR_20250101_120200.JPG", downloaded.picture_name);
            String storage = GalleryHelper.getPictureDetails(downloaded).picture_storage;
            // Downloaded pictures are stored in the cloud media folder under a subfolder named
            // after the camera's MAC, with bytes equal to the camera's copy.
            assertTrue(storage.contains(Config.MEDIA_IMAGE_FOLDER_CLOUD + File.separator + "A0-B1-C2-D3-E4-F5"));
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(camera.ftpRoot(), "Photo/IR_20250101_120200.JPG").toPath()),
                    Files.readAllBytes(new File(storage).toPath())));
            waitFor(() -> ((GridView) pictures.findViewById(R.id.picture_gridview)).getAdapter().getCount() == 3, 2000);
            // The download worker logs off the camera when its queue is done.
            waitFor(() -> camera.ftpConnections() == 0, 3000);

            // A download that finishes while a picture is open brings the whole grid back.
            ((GridView) pictures.findViewById(R.id.picture_gridview)).performItemClick(null, 0, 0);
            // A fourth picture copied on the camera appears only after retry, which replaces the
            // list's adapter.
            Files.copy(new File(camera.ftpRoot(), "Photo/IR_20250101_120200.JPG").toPath(), new File(camera.ftpRoot(), "Photo/IR_20250101_120300.JPG").toPath());
            popup.findViewById(R.id.cloud_files_retry).performClick();
            waitFor(() -> list.getAdapter() != adapter, 5000);
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            popup.findViewById(R.id.cloud_files_download).performClick();
            // When that download ends the grid holds four, the open detail view is closed, and the
            // menu and cloud title are back.
            waitFor(() -> ((GridView) pictures.findViewById(R.id.picture_gridview)).getAdapter().getCount() == 4, 10000);
            assertEquals(View.GONE, pictures.findViewById(R.id.picture_detailed).getVisibility());
            assertEquals(View.VISIBLE, pictures.findViewById(R.id.titlebar_menu).getVisibility());
            assertEquals(text(R.string.popup_cloud_pictures_title), title(pictures));
        }
    }

    @Test
    public void anEmptyOrFailedListingAndAFailedDownloadAreShown() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            app.connected();
            PictureActivity pictures = app.open(PictureActivity.class, gallery(PictureActivity.class, Config.MediaType.PICTURE_CLOUD));
            File photo = new File(camera.ftpRoot(), "Photo");
            File away = new File(camera.ftpRoot(), "Away");
            // Moving the Photo folder away makes the listing fail, showing the failed message and
            // the retry button.
            assertTrue(photo.renameTo(away));
            pictures.findViewById(R.id.picture_cloud).performClick();
            View popup = latestPopup();
            TextView message = popup.findViewById(R.id.cloud_files_content_tips_message);
            waitFor(() -> text(R.string.popup_cloud_obtained_failed).equals(message.getText().toString()), 5000);
            assertEquals(View.VISIBLE, popup.findViewById(R.id.cloud_files_retry).getVisibility());

            // An empty Photo folder gives the empty message instead.
            assertTrue(photo.mkdir());
            popup.findViewById(R.id.cloud_files_retry).performClick();
            waitFor(() -> text(R.string.popup_cloud_obtained_empty).equals(message.getText().toString()), 5000);

            // Restoring the folder lists the files again. Stopping the FTP server after that makes
            // the download fail and marks every file Download_Failed.
            assertTrue(photo.delete() && away.renameTo(photo));
            popup.findViewById(R.id.cloud_files_retry).performClick();
            waitFor(() -> popup.findViewById(R.id.cloud_files_content_listview).getVisibility() == View.VISIBLE, 5000);
            camera.stopFtp();
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            popup.findViewById(R.id.cloud_files_download).performClick();
            waitFor(() -> text(R.string.popup_cloud_download_pictures_failed_message).equals(tip()), 5000);
            for (CloudFile file : app.host.service(FtpClientService.class).getFtpFiles(Config.FTPType.PICTURES)) {
                assertEquals(CloudFile.CloudType.Download_Failed, file.cloud_type);
            }
            // Failed files can be selected again, and their rows show it.
            ListView list = popup.findViewById(R.id.cloud_files_content_listview);
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            // After select-all, row 0 built fresh with getView shows the selected marker.
            ImageView marker = list.getAdapter().getView(0, null, list).findViewById(R.id.download_select);
            assertEquals(R.mipmap.ic_gallery_selected_focus, shadowOf(marker.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void videosShowTheirDetailAndPlayAndDownloadFromTheCamera() throws Exception {
        CameraStandIn camera = new CameraStandIn("HT-ZL13", true, false);
        try (AppRun app = new AppRun(true, camera)) {
            File clip = File.createTempFile("clip", ".MP4");
            // A 4096-byte zero-filled temp file goes in as a video; the gallery then lists exactly
            // one, with its duration shown as Helper's text for 0.
            Files.write(clip.toPath(), new byte[4096]);
            assertTrue(GalleryHelper.insertVideoToGallery(clip));
            VideoActivity videos = app.open(VideoActivity.class, gallery(VideoActivity.class, Config.MediaType.VIDEO_LOCAL));
            GridView grid = videos.findViewById(R.id.video_gridview);
            assertEquals(1, grid.getAdapter().getCount());
            grid.performItemClick(null, 0, 0);
            assertEquals("1 / 1", title(videos));
            assertEquals(Helper.getDurationText(0), ((TextView) videos.findViewById(R.id.video_detailed_duration)).getText().toString());

            videos.findViewById(R.id.video_detailed_play).performClick();
            // The play button starts PlayActivity with the video's id in the VIDEO_ID extra.
            Intent play = shadowOf(videos).getNextStartedActivity();
            long id = ((VideoUri) grid.getAdapter().getItem(0)).video_id;
            assertEquals(id, play.getLongExtra(PlayActivity.VIDEO_ID, -1));
            PlayActivity player = app.open(PlayActivity.class, play);
            VideoView view = player.findViewById(R.id.play_video);
            // The player's VideoView must get the MediaStore external video URI with that id
            // appended.
            assertEquals(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString(),
                    shadowOf(view).getVideoURIString());
            // A video gone from the gallery opens with no details.
            videos.getContentResolver().delete(((VideoUri) grid.getAdapter().getItem(0)).video_uri, null, null);
            grid.performItemClick(null, 0, 0);
            assertEquals("", ((TextView) videos.findViewById(R.id.video_detailed_filename)).getText().toString());

            // The connection is made only here; the local video steps above work without it.
            app.connected();
            VideoActivity downloaded = app.open(VideoActivity.class, gallery(VideoActivity.class, Config.MediaType.VIDEO_CLOUD));
            downloaded.findViewById(R.id.video_cloud).performClick();
            View popup = latestPopup();
            waitFor(() -> popup.findViewById(R.id.cloud_files_content_listview).getVisibility() == View.VISIBLE, 5000);
            popup.findViewById(R.id.cloud_files_selectall).performClick();
            popup.findViewById(R.id.cloud_files_download).performClick();
            // All three camera videos download and are listed newest name first.
            waitFor(() -> GalleryHelper.getVideos(Config.MediaType.VIDEO_CLOUD).size() == 3, 10000);
            assertEquals("IR_20250101_130200.MP4", GalleryHelper.getVideos(Config.MediaType.VIDEO_CLOUD).get(0).video_name);
            assertNotNull(GalleryHelper.getVideoDetails(GalleryHelper.getVideos(Config.MediaType.VIDEO_CLOUD).get(0)).video_storage);

            // The second download helper keeps a video's bytes as they are, line ends too.
            byte[] bytes = {0, 0, 0, 8, 'm', 'd', 'a', 't', '\r', '\n', 7, '\n'};
            // Written straight into the camera's Video folder, so it is fetched without a new
            // listing.
            Files.write(new File(camera.ftpRoot(), "Video/IR_20250101_130300.MP4").toPath(), bytes);
            CloudFile video = new CloudFile();
            video.device_mac = "A0-B1-C2-D3-E4-F5";
            video.file_name = "IR_20250101_130300.MP4";
            video.file_size = bytes.length;
            // A separate FTPClient, logged in with Config's credentials, is handed to
            // DownloadHelperX.download with a one-element list of the VIDEOS type.
            FTPClient client = new FTPClient();
            client.connect(camera.host, Config.FTP_PORT);
            assertTrue(client.login(Config.FTP_USER, Config.FTP_PWD));
            DownloadHelperX.download(client, new ArrayList<>(List.of(video)), Config.FTPType.VIDEOS);
            // The saved video becomes the fourth, listed first, and its bytes must match the
            // written ones exactly.
            waitFor(() -> GalleryHelper.getVideos(Config.MediaType.VIDEO_CLOUD).size() == 4, 10000);
            VideoUri saved = GalleryHelper.getVideos(Config.MediaType.VIDEO_CLOUD).get(0);
            assertEquals("IR_20250101_130300.MP4", saved.video_name);
            assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(new File(GalleryHelper.getVideoDetails(saved).video_storage).toPath())));
            client.disconnect();
        }
    }
}
