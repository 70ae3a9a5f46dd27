/*
 * Runs an Android bound service that owns one OkSocket TCP connection to a remote device, sends
 * command packets to it and turns the device's replies into EventBus events. Clients bind, get the
 * instance through the binder and call connectDevice. They then call the get/set methods, and each
 * of these only logs when isConnect is false. The adapter registered on the connection starts the
 * heartbeat once connected. It dispatches each reply frame by command byte, status byte and the id
 * at body[18] to a typed event. releaseConnect clears the manager, info, device and heartbeat
 * fields together, so later calls see no stale connection.
 */
package com.torrara.arma.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torrara.arma.Config;
import com.torrara.arma.base.BaseCmd;
import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.bean.SceneCustom;
import com.torrara.arma.bean.SceneCustomMaxConfig;
import com.torrara.arma.bean.cmd.CalibrateCmd;
import com.torrara.arma.bean.cmd.CvbsCmd;
import com.torrara.arma.bean.cmd.DeviceScreenCmd;
import com.torrara.arma.bean.cmd.DistanceCmd;
import com.torrara.arma.bean.cmd.DistanceSingleCmd;
import com.torrara.arma.bean.cmd.DistanceStateCmd;
import com.torrara.arma.bean.cmd.HeartCmd;
import com.torrara.arma.bean.cmd.InfoTypeCmd;
import com.torrara.arma.bean.cmd.PaletteCmd;
import com.torrara.arma.bean.cmd.SceneCmd;
import com.torrara.arma.bean.cmd.SceneCustomCmd;
import com.torrara.arma.bean.cmd.SynctimeCmd;
import com.torrara.arma.bean.cmd.VirtualKeyboardCmd;
import com.torrara.arma.bean.cmd.ZoomCmd;
import com.torrara.arma.bean.event.CalibrateEvent;
import com.torrara.arma.bean.event.ConnectionEvent;
import com.torrara.arma.bean.event.CvbsEvent;
import com.torrara.arma.bean.event.DeviceScreenEvent;
import com.torrara.arma.bean.event.DistanceEvent;
import com.torrara.arma.bean.event.DistanceSingleEvent;
import com.torrara.arma.bean.event.DistanceStateEvent;
import com.torrara.arma.bean.event.InfoTypeEvent;
import com.torrara.arma.bean.event.PaletteEvent;
import com.torrara.arma.bean.event.SceneCustomEvent;
import com.torrara.arma.bean.event.SceneEvent;
import com.torrara.arma.bean.event.ZoomEvent;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.CmdHelper;
import com.torrara.arma.helper.Helper;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteOrder;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SocketService extends Service {

    /**
     * Gap between the key-down and key-up packets in sendVirtualKeyboard, so the device sees a
     * single click held this long.
     */
    private static final long VIRTUAL_KEYBOARD_END_DELAY = 200L; //虚拟键盘单击事件结束延时200ms

    //连接管理类
    private IConnectionManager mConnectionManager;

    //参数
    private ConnectionInfo mConnectionInfo;

    /**
     * Set in connectDevice before the socket is up. Its mac field is overwritten when the
     * device-info reply arrives, and it is null again after releaseConnect.
     */
    private RemotelyDevice mConnectionDevice;

    //心跳
    private HeartCmd mHeartCmd;

    /**
     * Main-looper handler created in onCreate. It only schedules the delayed key-up packet.
     */
    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder hands back this same service, so all
        // clients share one connection.
        return new SocketServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before sendVirtualKeyboard, which posts to mHandler.
        initHandler();
    }

    @Override
    public void onDestroy() {
        // Tears down any open or pending connection so the socket does not outlive the service.
        releaseConnect();
        super.onDestroy();
    }

    //设备连接
    public void connectDevice(RemotelyDevice device) {
        // START is posted before the null check, so a null device yields START then FAILED with no
        // socket opened. Otherwise SUCCESS or FAILED follows later from the adapter.
        postEvent(new ConnectionEvent(ConnectionEvent.CONN_CODE_START));
        if (device == null) {
            postEvent(new ConnectionEvent(ConnectionEvent.CONN_CODE_FAILED));
            return;
        }
        // Any earlier connection is dropped first. Its adapter is unregistered, so its late
        // callbacks cannot clear the fields set below.
        releaseConnect();
        mConnectionDevice = device;
        mConnectionInfo = new ConnectionInfo(mConnectionDevice.host, mConnectionDevice.port);
        // Order matters here. Options and the receiver are set before connect, so the 5-byte
        // header protocol and the callbacks apply from the first frame.
        mConnectionManager = OkSocket.open(mConnectionInfo);
        configConnectOptions();
        mConnectionManager.registerReceiver(mSocketActionAdapter);
        mConnectionManager.connect();
    }

    public boolean isConnect() {
        // All four must be present and the socket reported connected. While a connect is still
        // pending this returns false, so commands sent before onSocketConnectionSuccess are
        // dropped with a log.
        if (mConnectionDevice == null || mConnectionInfo == null || mConnectionManager == null || !mConnectionManager.isConnect()) {
            return false;
        }
        return true;
    }

    public RemotelyDevice getConnectionDevice() {
        return mConnectionDevice;
    }

    public void getDeviceInfotype() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备信息失败");
            return;
        }
        Alog.e("开始获取设备型号");
        // The reply is handled in onSocketReadResponse and becomes an InfoTypeEvent; the same
        // reply also updates the device's mac.
        mConnectionManager.send(InfoTypeCmd.create());
    }

    public void getDeviceZoom() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备缩放系数失败");
            return;
        }
        mConnectionManager.send(ZoomCmd.create());
    }

    public void setDeviceZoom(Config.Zoom zoom) {
        if (!isConnect()) {
            Alog.e("设备未连接，设置设备缩放系数失败");
            return;
        }
        // No result is returned. The outcome arrives later as a ZoomEvent with a set-success or
        // set-failed code.
        mConnectionManager.send(ZoomCmd.create(zoom));
    }

    public void getDeviceScene() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备场景模式失败");
            return;
        }
        mConnectionManager.send(SceneCmd.create());
    }

    public void getDeviceScreen(){
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备UI显示模式失败");
            return;
        }
        mConnectionManager.send(DeviceScreenCmd.create());
    }

    public void setDeviceScreen(Config.DeviceScreen screen){
        if (!isConnect()) {
            Alog.e("设备未连接，设置设备UI显示模式失败");
            return;
        }
        mConnectionManager.send(DeviceScreenCmd.create(screen));
    }

    public void getDeviceSceneCustom() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备场景自定义模式参数失败");
            return;
        }
        // The command is built twice: once only to log its bytes as hex, then again for sending.
        Alog.e("获取自定义场景模式："+CmdHelper.getBytesHex(SceneCustomCmd.create().parse()));
        mConnectionManager.send(SceneCustomCmd.create());
    }

    public void setDeviceScene(Config.SCENE scene) {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备场景模式失败");
            return;
        }
        mConnectionManager.send(SceneCmd.create(scene));
    }

    public void setDeviceSceneCustom(SceneCustom sceneCustom) {
        if (!isConnect()) {
            Alog.e("设备未连接，设置自定义场景模式失败");
            return;
        }
        mConnectionManager.send(SceneCustomCmd.create(sceneCustom));
    }

    public void getDevicePalette() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备调色板失败");
            return;
        }
        mConnectionManager.send(PaletteCmd.create());
    }

    public void setDevicePalette(Config.PALETTE palette) {
        if (!isConnect()) {
            Alog.e("设备未连接，获取设备调色板失败");
            return;
        }
        mConnectionManager.send(PaletteCmd.create(palette));
    }

    public void setDeviceCalibrate() {
        if (!isConnect()) {
            Alog.e("设备未连接，设置设备温度校准失败");
            return;
        }
        // The reply comes under the control-device command and posts a CalibrateEvent with a
        // success or failed code.
        mConnectionManager.send(CalibrateCmd.create());
    }

    public void getDeviceCvbs() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取CVBS状态失败");
            return;
        }
        mConnectionManager.send(CvbsCmd.create());
    }

    public void getDeviceDistence() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取测距信息失败");
            return;
        }
        // The reply becomes a DistanceEvent carrying the four bytes at body[19..22] as an int.
        mConnectionManager.send(DistanceCmd.create());
    }

    public void getDeviceDistanceState() {
        if (!isConnect()) {
            Alog.e("设备未连接，获取测距模式失败");
            return;
        }
        mConnectionManager.send(DistanceStateCmd.create());
    }

    public void setDeviceDistanceState(Config.DistanceState distanceState) {
        if (!isConnect()) {
            Alog.e("设备未连接，设置测距模式失败");
            return;
        }
        mConnectionManager.send(DistanceStateCmd.create(distanceState));
    }

    public void setDeviceSingleDistance() {
        if (!isConnect()) {
            Alog.e("设备未连接，触发设备单次测距失败");
            return;
        }
        // The reply comes under the control-device command, with the distance read one byte later,
        // from body[20..23].
        mConnectionManager.send(DistanceSingleCmd.create());
    }

    public void syncDeviceTime() {
        if (!isConnect()) {
            Alog.e("设备未连接，同步设备时间失败");
            return;
        }
        mConnectionManager.send(SynctimeCmd.create());
    }

    //虚拟键盘：记住是单击事件，只是单击事件时长应该保持200ms
    public void sendVirtualKeyboard(int buttonNumber, boolean isLongClick) {
        if (!isConnect()) {
            Alog.e("设备未连接，发送虚拟键盘按键失败");
            return;
        }
        // Only buttons from BUTTON_POWER to BUTTON_BOTTOM inclusive are sent; any other number is
        // logged and nothing goes out.
        if (buttonNumber < VirtualKeyboardCmd.BUTTON_POWER || buttonNumber > VirtualKeyboardCmd.BUTTON_BOTTOM) {
            Alog.e("虚拟键盘按钮编号无效：" + buttonNumber);
            return;
        }
        //向指令发送队列中走两次，保证单击事件时长
        //第一次，发送down
        mConnectionManager.send(VirtualKeyboardCmd.create(buttonNumber, isLongClick, true));
        // The key-up runs on the main looper 200 ms after the key-down. It re-checks isConnect
        // because a release in the meantime nulls mConnectionManager; in that case the up packet
        // is skipped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //第二次，发送up
                if (isConnect()) {
                    mConnectionManager.send(VirtualKeyboardCmd.create(buttonNumber, isLongClick, false));
                }
            }
        }, VIRTUAL_KEYBOARD_END_DELAY);
    }

    private void configConnectOptions() {
        if (mConnectionManager != null) {
            OkSocketOptions options = mConnectionManager.getOption();
            // Starts from the manager's current options and overrides only heartbeat interval,
            // connection holding, the allowed count of unanswered pulses, and the frame reader.
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            builder.setPulseFrequency(Config.HEARTBEAT_INTERVAL);
            builder.setConnectionHolden(false);//连接是否保持
            // The number of pulses without a feed that the library tolerates. A successful
            // heartbeat reply calls feed() to reset it.
            builder.setPulseFeedLoseTimes(3);
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    // Each frame starts with 5 header bytes: one leading byte, then a 4-byte
                    // length in bytes 1..4.
                    return 5;
                }

                @Override
                public int getBodyLength(byte[] bytes, ByteOrder byteOrder) {
                    // Any header of another size gives a body length of 0.
                    if (bytes != null && bytes.length == 5) {
                        int len = CmdHelper.bytes2Int(Arrays.copyOfRange(bytes, 1, 5));
                        // The length field counts two bytes that are not read as body. For
                        // example, a length field of 24 makes the library read 22 body bytes.
                        return len - 2;//指令解析时去掉cmd和sub后的body长度
                    }
                    return 0;
                }
            });
            mConnectionManager.option(builder.build());
        }
    }

    private void postEvent(Object event) {
        // Results reach callers only through the default EventBus; none of the public command
        // methods return them.
        EventBus.getDefault().post(event);
    }

    /**
     * Registered per connection in connectDevice and unregistered in releaseConnect.
     */
    private SocketActionAdapter mSocketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            super.onSocketDisconnection(info, action, e);
            Alog.e("设备断开连接：[onSocketDisconnection]");
            // Fields are cleared before DISCONN is posted, so a listener that checks isConnect
            // while handling the event sees false.
            releaseConnect();
            postEvent(new ConnectionEvent(ConnectionEvent.CONN_CODE_DISCONN));
        }

        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            super.onSocketConnectionSuccess(info, action);
            Alog.e("设备连接成功：[onSocketConnectionSuccess]");
            // Each connection gets a new HeartCmd. onPulseSend counts each heartbeat sent, and a
            // successful heartbeat reply resets the count.
            mHeartCmd = new HeartCmd();
            mConnectionManager.getPulseManager().setPulseSendable(mHeartCmd).pulse();
            postEvent(new ConnectionEvent(ConnectionEvent.CONN_CODE_SUCCESS));
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            super.onSocketConnectionFailed(info, action, e);
            Alog.e("设备断连接失败：[onSocketConnectionFailed]");
            // Clears the half-built connection so a retry through connectDevice starts from null
            // fields.
            releaseConnect();
            postEvent(new ConnectionEvent(ConnectionEvent.CONN_CODE_FAILED));
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            super.onSocketReadResponse(info, action, data);
            if(data == null){
                return;
            }
            byte[] body = data.getBodyBytes();
            // A body needs at least body[0] (command) and body[1] (status, 0 meaning success);
            // anything shorter is ignored.
            if (body == null || body.length < 2) {
                return;
            }
            //parse body （cmd、sub、data、checkcode）
            if (body[0] == HeartCmd.CMD_HEARTBEAT) {
                // Only a success status feeds the pulse manager. Failed replies are logged with
                // the current heartbeat index and count toward the unanswered-pulse limit.
                if (body[1] == 0) {
                    mConnectionManager.getPulseManager().feed();
                    mHeartCmd.reset();
                    Alog.e("心跳响应成功");
                } else {
                    Alog.e("心跳响应失败：" + mHeartCmd.getHeartbeatIndex());
                }
            } else if (body[0] == BaseCmd.CMD_GET_PARAMETER) {
                // The parameter id sits at body[18], so get replies need 19 bytes. A success reply
                // also reads its value from body[19], hence the 20-byte check.
                if (body.length < 19) {
                    return;
                }
                if (body[1] == 0) {
                    if (body.length < 20) {
                        return;
                    }
                    if (body[18] == InfoTypeCmd.PARAMETER_DEVICEINFO_ID) {
                        Alog.e("收到设备型号验证响应");
                        // The JSON runs from body[19] up to, but not including, the last two
                        // bytes. With a 20-byte body the end would be 18, so Math.max makes the
                        // range empty; the empty string then fails to parse and type stays "".
                        String json = new String(Arrays.copyOfRange(body, 19, Math.max(19, body.length - 2)));
                        String type = "";
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("dev_type")) {
                                type = jsonObject.getString("dev_type");
                            }
                            if (jsonObject.has("dev_mac")) {
                                String mac = jsonObject.getString("dev_mac");
                                if (mConnectionDevice != null) {
                                    // The mac is stored with colons turned to hyphens, e.g.
                                    // "aa:bb" becomes "aa-bb".
                                    mConnectionDevice.mac = mac.replaceAll(":", "-");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Parse errors are caught above, so an InfoTypeEvent is posted even when
                        // type is still empty.
                        postEvent(new InfoTypeEvent(type));
                    } else if (body[18] == ZoomCmd.PARAMETER_ZOOM_ID) {
                        // The byte is signed, so a raw 0xFF reads as -1. That value, or any index
                        // past the enum, falls back to ZOOM_1X instead of throwing.
                        int zoom = body[19];
                        if (zoom < 0 || zoom >= Config.Zoom.values().length) {
                            zoom = Config.Zoom.ZOOM_1X.ordinal();
                        }
                        postEvent(new ZoomEvent(Config.Zoom.values()[zoom]));
                    } else if (body[18] == SceneCmd.PARAMETER_SCENE_ID) {
                        // Same range rule as zoom: out-of-range values fall back to STANDARD.
                        int scene = body[19];
                        if (scene < 0 || scene >= Config.SCENE.values().length) {
                            scene = Config.SCENE.STANDARD.ordinal();
                        }
                        postEvent(new SceneEvent(Config.SCENE.values()[scene]));
                    } else if (body[18] == SceneCmd.PARAMETER_PALETTE_ID) {
                        // Out-of-range values fall back to WHITEHOT.
                        int palette = body[19];
                        if (palette < 0 || palette >= Config.PALETTE.values().length) {
                            palette = Config.PALETTE.WHITEHOT.ordinal();
                        }
                        postEvent(new PaletteEvent(Config.PALETTE.values()[palette]));
                    } else if (body[18] == CvbsCmd.PARAMETER_CVBS_ID) {
                        // Any non-zero byte means true.
                        postEvent(new CvbsEvent(body[19] != 0));
                    } else if (body[18] == DistanceCmd.PARAMETER_DISTANCE_ID) {
                        // copyOfRange pads with zeros when the body is shorter than 23 bytes, so a
                        // short reply still yields a number.
                        int distance = CmdHelper.bytes2Int(Arrays.copyOfRange(body, 19, 23));
                        postEvent(new DistanceEvent(DistanceEvent.DISTANCE_CODE_GET_SUCCESS, distance));
                    } else if (body[18] == DistanceStateCmd.PARAMETER_DISTANCE_STATE_ID){
                        Alog.e("测距模式响应："+body[19]);
                        int distanceState = body[19];
                        // Out-of-range values, including negative bytes, fall back to
                        // DISTANCE_CLOSE.
                        if(distanceState < 0 || distanceState >= Config.DistanceState.values().length){
                            distanceState = Config.DistanceState.DISTANCE_CLOSE.ordinal();
                        }
                        postEvent(new DistanceStateEvent(Config.DistanceState.values()[distanceState]));
                    } else if (body[18] == SceneCustomCmd.PARAMETER_SCENE_CUSTOM_ID){
                        // Three value bytes are read here: the edge flag at 19, the detail level
                        // at 20 and the noise level at 21.
                        if (body.length < 22) {
                            return;
                        }
                        SceneCustom custom = new SceneCustom();
                        custom.detail_edge_state = (body[19] == 0) ? false : true;
                        custom.detail_level = body[20];
                        custom.noise_level = body[21];
                        SceneCustomEvent event = new SceneCustomEvent(custom);
                        SceneCustomMaxConfig config = Helper.check_devicetype_maxconfig();
                        // Levels outside the limits for the current device type still produce an
                        // event, but with the get-failed code. For example, a detail of 9 with
                        // max_detail 7 is flagged as failed.
                        if(custom.detail_level < config.min_detail || custom.detail_level > config.max_detail || custom.noise_level < config.min_noise || custom.noise_level > config.max_noise){
                            event.code = SceneCustomEvent.SCENE_CUSTOM_CODE_GET_FAILED;
                        }
                        postEvent(event);
                    }  else if (body[18] == DeviceScreenCmd.PARAMETER_DEVICE_SCREEN_ID) {
                        Alog.e("设备显示UI响应："+body[19]);
                        int screen = body[19];
                        // Out-of-range values fall back to SCREEN_CLOSE.
                        if (screen < 0 || screen >= Config.DeviceScreen.values().length) {
                            screen = Config.DeviceScreen.SCREEN_CLOSE.ordinal();
                        }
                        postEvent(new DeviceScreenEvent(Config.DeviceScreen.values()[screen]));
                    }
                } else {
                    // On a non-zero status no value is read. Only the ids listed here post a
                    // failure event; other ids are dropped silently.
                    if (body[18] == InfoTypeCmd.PARAMETER_DEVICEINFO_ID) {
                        Alog.e("设备型号验证响应失败");
                        postEvent(new InfoTypeEvent());
                    } else if (body[18] == ZoomCmd.PARAMETER_ZOOM_ID) {
                        postEvent(new ZoomEvent(ZoomEvent.ZOOM_CODE_GET_FAILED));
                    } else if (body[18] == SceneCmd.PARAMETER_SCENE_ID) {
                        postEvent(new SceneEvent(SceneEvent.SCENE_CODE_GET_FAILED));
                    } else if (body[18] == SceneCmd.PARAMETER_PALETTE_ID) {
                        postEvent(new PaletteEvent(PaletteEvent.PALETTE_CODE_GET_FAILED));
                    } else if (body[18] == SceneCmd.PARAMETER_DISTANCE_ID) {
                        postEvent(new DistanceEvent(DistanceEvent.DISTANCE_CODE_GET_FAILED, -1));
                    }
                }
            } else if (body[0] == BaseCmd.CMD_SET_PARAMETER) {
                // Set replies carry no value; only the status and the id at body[18] are used.
                if (body.length < 19) {
                    return;
                }
                if (body[1] == 0) {
                    if (body[18] == ZoomCmd.PARAMETER_ZOOM_ID) {
                        postEvent(new ZoomEvent(ZoomEvent.ZOOM_CODE_SET_SUCCESS));
                    } else if (body[18] == SceneCmd.PARAMETER_SCENE_ID) {
                        postEvent(new SceneEvent(SceneEvent.SCENE_CODE_SET_SUCCESS));
                    } else if (body[18] == SceneCmd.PARAMETER_PALETTE_ID) {
                        postEvent(new PaletteEvent(PaletteEvent.PALETTE_CODE_SET_SUCCESS));
                    }
                } else {
                    if (body[18] == ZoomCmd.PARAMETER_ZOOM_ID) {
                        postEvent(new ZoomEvent(ZoomEvent.ZOOM_CODE_SET_FAILED));
                    } else if (body[18] == SceneCmd.PARAMETER_SCENE_ID) {
                        postEvent(new SceneEvent(SceneEvent.SCENE_CODE_SET_FAILED));
                    } else if (body[18] == SceneCmd.PARAMETER_PALETTE_ID) {
                        postEvent(new PaletteEvent(PaletteEvent.PALETTE_CODE_SET_FAILED));
                    }
                }
            } else if (body[0] == BaseCmd.CMD_CONTROL_DEVICE) {
                // Control replies use body[18] as the action id.
                if (body.length < 19) {
                    return;
                }
                if (body[1] == 0) {
                    if (body[18] == CalibrateCmd.ACTION_BLANK_LB_ID) {
                        postEvent(new CalibrateEvent(CalibrateEvent.CALIBRATE_CODE_SUCCESS));
                    }else if (body[18] == DistanceSingleCmd.ACTION_DISTANCE_SINGLE_LB_ID) {
                        if (body.length < 20) {
                            return;
                        }
                        // The distance starts at body[20], one byte later than in the get reply.
                        // Bytes past the end are zero-padded by copyOfRange.
                        int distance = CmdHelper.bytes2Int(Arrays.copyOfRange(body, 20, 24));
                        postEvent(new DistanceSingleEvent(DistanceSingleEvent.DISTANCE_SINGLE_CODE_GET_SUCCESS, distance));
                    } else if (body[18] == VirtualKeyboardCmd.ACTION_VIRTUAL_KEYBOARD_LB_ID) {
                        Alog.e("虚拟键盘指令响应成功");
                    }
                } else {
                    if (body[18] == CalibrateCmd.ACTION_BLANK_LB_ID) {
                        postEvent(new CalibrateEvent(CalibrateEvent.CALIBRATE_CODE_FAILED));
                    }else if (body[18] == DistanceSingleCmd.ACTION_DISTANCE_SINGLE_LB_ID) {
                        // A failure posts distance 0 instead of a measured value.
                        postEvent(new DistanceSingleEvent(DistanceSingleEvent.DISTANCE_SINGLE_CODE_GET_FAILED, 0));
                    } else if (body[18] == VirtualKeyboardCmd.ACTION_VIRTUAL_KEYBOARD_LB_ID) {
                        Alog.e("虚拟键盘指令响应失败");
                    }
                }
            } else if (body[0] == SynctimeCmd.CMD_RTC) {
                // The time-sync reply is only logged; no event is posted.
                if (body[1] == 0) {
                    Alog.e("时间同步成功");
                } else {
                    Alog.e("时间同步失败");
                }
            }
        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable pulseSendable) {
            super.onPulseSend(info, pulseSendable);
            // Counts each heartbeat sent. The count is logged when a heartbeat reply reports
            // failure.
            mHeartCmd.plus();
        }
    };

    //释放设备连接
    // Also while connecting or after a drop: the old manager stops calling back and any pending
    // connect is cancelled.
    public void releaseConnect() {
        if (mConnectionManager != null) {
            // Unregistering before disconnect means this adapter gets no callbacks from the
            // teardown it starts.
            mConnectionManager.unRegisterReceiver(mSocketActionAdapter);
            mConnectionManager.disconnect();
        }
        // Calling this again with nothing open just nulls fields that are already null.
        mConnectionManager = null;
        mConnectionInfo = null;
        mConnectionDevice = null;
        mHeartCmd = null;
    }

    private void initHandler() {
        // Bound to the main looper, so the delayed key-up runs on the main thread whichever thread
        // called sendVirtualKeyboard.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * For in-process binding only: it returns the service object itself, not a proxy.
     */
    public class SocketServiceBinder extends Binder {
        public SocketService getSocketService() {
            return SocketService.this;
        }
    }
}
