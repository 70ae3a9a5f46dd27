package com.torrara.arma;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.torrara.arma.bean.event.ConnectionEvent;
import com.torrara.arma.bean.event.SearchEvent;
import com.torrara.arma.service.SocketService;
import com.torrara.arma.ui.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import host.CameraStandIn;
import host.PhoneHost;

/** The app on the phone host, with the cameras it may meet; the events it posts are recorded. */
public class AppRun implements AutoCloseable {
    public final PhoneHost host;
    public final List<CameraStandIn> cameras = new CopyOnWriteArrayList<>();
    public final List<Integer> searchCodes = new CopyOnWriteArrayList<>();
    public final List<Integer> connectionCodes = new CopyOnWriteArrayList<>();
    private ActivityController<HomeActivity> controller;
    private boolean left = false;
    private boolean closed = false;
    private final List<ActivityController<?>> screens = new CopyOnWriteArrayList<>();

    public AppRun(boolean wifi, CameraStandIn... cameras) throws Exception {
        // Each test is a fresh start of the app, but the JVM keeps the app's statics: the
        // application context it stored once and the device type.
        ReflectionHelpers.setStaticField(Z01Application.class, "global_context", RuntimeEnvironment.getApplication());
        Z01Application.setDeviceType(Config.DeviceType.TYPE_Z01);
        for (CameraStandIn camera : cameras) {
            this.cameras.add(camera.start());
        }
        host = PhoneHost.start();
        if (wifi) {
            host.wifiUp();
        }
        EventBus.getDefault().register(this);
    }

    public HomeActivity home() {
        if (controller == null) {
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
        }
        return controller.get();
    }

    /** Starts one of the app's screens with that intent, as the phone does. */
    public <T extends android.app.Activity> T open(Class<T> screen, android.content.Intent intent) {
        // The new screen covers the one before it, which stops.
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        screens.add(started);
        return started.get();
    }

    /** The home screen goes to the background. */
    public void leave() {
        controller.pause().stop();
        left = true;
    }

    public SocketService socket() {
        return host.service(SocketService.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event) {
        searchCodes.add(event.search_code);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(ConnectionEvent event) {
        connectionCodes.add(event.connect_code);
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        assertTrue("timed out", PhoneHost.runUntil(condition, millis));
    }

    /** Searched, connected, the model verified and the queries that follow answered. */
    public HomeActivity connected() throws InterruptedException {
        HomeActivity home = home();
        waitFor(() -> socket().isConnect() && Z01Application.getDeviceType().getType().equals(cameras.get(0).model), 15000);
        // The time sync goes out last, 2 s after connecting.
        waitFor(() -> cameras.stream().anyMatch(camera -> camera.received.stream().anyMatch(frame -> frame[0] == 0x32)), 3000);
        PhoneHost.runFor(200);
        return home;
    }

    /** Picks an item of the bottom menu on screen, as a tap on it does. */
    public static void pickMenu(int index) {
        for (BaseDialog dialog : BaseDialog.getRunningDialogList()) {
            if (dialog instanceof BottomMenu) {
                BottomMenu menu = (BottomMenu) dialog;
                menu.getOnMenuItemClickListener().onClick(menu, menu.getMenuList().get(index), index);
                return;
            }
        }
        throw new AssertionError("no menu");
    }

    /** The newest message dialog on screen, or null. */
    public static MessageDialog messageDialog() {
        MessageDialog newest = null;
        for (BaseDialog dialog : BaseDialog.getRunningDialogList()) {
            if (dialog instanceof MessageDialog && dialog.isShow()) {
                newest = (MessageDialog) dialog;
            }
        }
        return newest;
    }

    public static String messageTitle() {
        MessageDialog dialog = messageDialog();
        return dialog == null ? null : dialog.getTitle().toString();
    }

    /** The text of the newest tip or wait dialog. */
    public static String tip() {
        WaitDialog tip = WaitDialog.getInstance();
        return tip == null || tip.getMessageContent() == null ? null : tip.getMessageContent().toString();
    }

    /** Forgets the newest tip, so that the next one can be told from it. */
    public static void clearTip() {
        ReflectionHelpers.setStaticField(WaitDialog.class, "me", null);
    }

    public static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Override
    public void close() throws Exception {
        if (closed) {
            return;
        }
        closed = true;
        EventBus.getDefault().unregister(this);
        // DialogX keeps its dialogs in static fields: none may outlive this run.
        ReflectionHelpers.setStaticField(BaseDialog.class, "runningDialogList", null);
        ReflectionHelpers.setStaticField(WaitDialog.class, "me", null);
        for (int i = 0; i < screens.size(); i++) {
            if (i == screens.size() - 1) {
                screens.get(i).pause().stop();
            }
            screens.get(i).destroy();
        }
        if (controller != null) {
            if (!left) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        host.stop();
        for (CameraStandIn camera : cameras) {
            camera.close();
        }
    }
}
