/*
 * Stand-in for the thermal camera, a device: it answers what the app's own code sends and keeps
 * what it is set to. On this machine's loopback (in the app's network namespace) it serves
 *  - discovery: a WS-Discovery ProbeMatch to each Probe on the multicast group, unicast to the
 *    sender, with its stream address encoded as the app's RemotelyDevice decodes it;
 *  - commands on TCP, framed as the app's BaseCmd frames them, both ways;
 *  - its files on FTP (Apache FtpServer): /Photo and /Video;
 *  - its live picture: a plain changing picture as JPEG frames on TCP, each behind its length
 *    (4 bytes, big-endian), at the rtsp:// address it advertises; ShadowFFmpeg reads that.
 * Its model, whether it holds a custom scene and its CVBS state are set when it starts.
 */
package host;

import com.torrara.arma.Config;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn implements AutoCloseable {
    public static final int STREAM_PORT = 8554;

    // what it was started as
    public final String model;
    public final boolean customScene;
    public final String mac = "A0:B1:C2:D3:E4:F5";
    /** This machine's address it serves on; the setting camera.host, else 127.0.0.1. */
    public final String host;
    // what it is set to
    public volatile boolean cvbs;
    public volatile int zoom = 0, scene = 0, palette = 0, deviceScreen = 1, distanceState = 0;
    public volatile boolean detailEdge = true;
    public volatile int detailLevel = 2, noiseLevel = 3;
    /** Distance in hundredths of a metre. */
    public volatile int distance = 1234;
    public volatile boolean refuseCalibration = false, answerModelQuery = true;
    /** Whether it answers distance queries and measurements, and whether it refuses a measurement. */
    public volatile boolean answerDistance = true, refuseDistance = false;
    /** Every command frame it received: cmd byte and parameter or action id. */
    public final List<int[]> received = new CopyOnWriteArrayList<>();
    public volatile int calibrations = 0;

    private final List<AutoCloseable> resources = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final File ftpRoot;
    private FtpServer ftpServer;

    public CameraStandIn(String model, boolean customScene, boolean cvbs) throws Exception {
        this(model, customScene, cvbs, System.getProperty("camera.host", "127.0.0.1"));
    }

    public CameraStandIn(String model, boolean customScene, boolean cvbs, String host) throws Exception {
        this.host = host;
        this.model = model;
        this.customScene = customScene;
        this.cvbs = cvbs;
        this.ftpRoot = Files.createTempDirectory("camera-ftp").toFile();
    }

    /** The default camera of the start command: a ZL13 with a custom scene, CVBS off. */
    public static CameraStandIn startDefault() throws Exception {
        return new CameraStandIn("HT-ZL13", true, false).start();
    }

    public String streamAddress() {
        return "rtsp://" + host + ":" + STREAM_PORT + "/live";
    }

    public CameraStandIn start() throws Exception {
        startDiscovery();
        startCommands();
        startFtp();
        startStream();
        return this;
    }

    // ---------------------------------------------------------------- discovery

    /** The inverse of RemotelyDevice.deRtspurl: XOR 0x5a, rotate right by 3 bits, hex. */
    static String encodeAddress(String address) {
        StringBuilder hex = new StringBuilder();
        for (char c : address.toCharArray()) {
            int x = (c ^ 0x5a) & 0xFF;
            hex.append(String.format("%02X", ((x >> 3) | (x << 5)) & 0xFF));
        }
        return hex.toString();
    }

    private void startDiscovery() throws IOException {
        MulticastSocket socket = new MulticastSocket(Config.UDP_GROUP_PORT);
        socket.joinGroup(InetAddress.getByName(Config.UDP_GROUP_HOST));
        resources.add(socket);
        // Replies leave from its own address, so the app sees who answered.
        DatagramSocket replies = new DatagramSocket(0, InetAddress.getByName(host));
        resources.add(replies);
        daemon("camera-discovery", () -> {
            byte[] buffer = new byte[8192];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!message.contains("Probe>") || message.contains("ProbeMatch")) {
                    continue;
                }
                byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                        + " xmlns:wsdd=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\"><soap:Body><wsdd:ProbeMatches><wsdd:ProbeMatch>"
                        + "<wsdd:Types>xh:IrDevice</wsdd:Types><wsdd:XAddrs>" + encodeAddress(streamAddress()) + "</wsdd:XAddrs>"
                        + "</wsdd:ProbeMatch></wsdd:ProbeMatches></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                replies.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        });
    }

    // ---------------------------------------------------------------- commands

    private static final int CMD_HEARTBEAT = 0x31, CMD_RTC = 0x32, CMD_GET = 0x33, CMD_SET = 0x34, CMD_CONTROL = 0x35;

    private void startCommands() throws IOException {
        ServerSocket server = new ServerSocket(Config.TCP_CONN_PORT, 50, InetAddress.getByName(host));
        resources.add(server);
        daemon("camera-commands", () -> {
            while (!server.isClosed()) {
                Socket client = server.accept();
                clients.add(client);
                daemon("camera-client", () -> serve(client));
            }
        });
    }

    /** Drops every command connection, as a camera that goes away. */
    public void dropConnections() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
    }

    private void serve(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        while (true) {
            byte[] head = new byte[5];
            in.readFully(head);
            int length = (head[1] & 0xFF) | (head[2] & 0xFF) << 8 | (head[3] & 0xFF) << 16 | (head[4] & 0xFF) << 24;
            byte[] frame = new byte[length + 3];
            System.arraycopy(head, 0, frame, 0, 5);
            in.readFully(frame, 5, length - 2);
            int crc = (frame[frame.length - 2] & 0xFF) | (frame[frame.length - 1] & 0xFF) << 8;
            if (crc != crc16(frame, 1, frame.length - 2)) {
                continue;
            }
            int cmd = frame[5];
            int id = frame.length > 25 ? frame[23] : -1;
            received.add(new int[]{cmd, id});
            for (byte[] reply : answer(cmd, id, frame)) {
                synchronized (out) {
                    out.write(reply);
                    out.flush();
                }
            }
        }
    }

    private List<byte[]> answer(int cmd, int id, byte[] frame) {
        switch (cmd) {
            case CMD_HEARTBEAT:
                return List.of(reply(CMD_HEARTBEAT, 0, -1));
            case CMD_RTC:
                return List.of(reply(CMD_RTC, 0, -1));
            case CMD_GET:
                return get(id);
            case CMD_SET:
                return List.of(reply(CMD_SET, set(id, frame) ? 0 : 1, id));
            case CMD_CONTROL:
                if (id == 0x00) {
                    calibrations++;
                    return List.of(reply(CMD_CONTROL, refuseCalibration ? 1 : 0, id));
                } else if (id == 0x02) {
                    if (!answerDistance) {
                        return List.of();
                    }
                    return List.of(reply(CMD_CONTROL, refuseDistance ? 1 : 0, id, 0, distance, distance >> 8, distance >> 16, distance >> 24));
                }
                return List.of(reply(CMD_CONTROL, 0, id));
            default:
                return List.of();
        }
    }

    private List<byte[]> get(int id) {
        switch (id) {
            case 0x00:
                return List.of(reply(CMD_GET, 0, id, zoom));
            case 0x01:
                return List.of(reply(CMD_GET, 0, id, scene));
            case 0x02:
                return List.of(reply(CMD_GET, 0, id, palette));
            case 0x03:
                if (!answerModelQuery) {
                    return List.of();
                }
                byte[] json = ("{\"dev_type\":\"" + model + "\",\"dev_mac\":\"" + mac + "\"}").getBytes(StandardCharsets.UTF_8);
                int[] values = new int[json.length];
                for (int i = 0; i < json.length; i++) {
                    values[i] = json[i];
                }
                // Once its model is known, the camera reports its CVBS state unasked.
                return List.of(reply(CMD_GET, 0, id, values), reply(CMD_GET, 0, 0x04, cvbs ? 1 : 0));
            case 0x04:
                return List.of(reply(CMD_GET, 0, id, cvbs ? 1 : 0));
            case 0x05:
                return answerDistance ? List.of(reply(CMD_GET, 0, id, distance, distance >> 8, distance >> 16, distance >> 24)) : List.of();
            case 0x06:
                return List.of(reply(CMD_GET, 0, id, distanceState));
            case 0x07:
                return customScene ? List.of(reply(CMD_GET, 0, id, detailEdge ? 1 : 0, detailLevel, noiseLevel)) : List.of(reply(CMD_GET, 1, id));
            case 0x08:
                return List.of(reply(CMD_GET, 0, id, deviceScreen));
            default:
                return List.of(reply(CMD_GET, 1, id));
        }
    }

    private boolean set(int id, byte[] frame) {
        int value = frame[24];
        switch (id) {
            case 0x00: zoom = value; return true;
            case 0x01: scene = value; return true;
            case 0x02: palette = value; return true;
            case 0x06: distanceState = value; return true;
            case 0x08: deviceScreen = value; return true;
            case 0x07:
                if (!customScene) {
                    return false;
                }
                detailEdge = frame[24] != 0;
                detailLevel = frame[25];
                noiseLevel = frame[26];
                return true;
            default:
                return false;
        }
    }

    /** A frame as BaseCmd.getCmdBytes builds one: status in byte 6, the id in 23, values from 24. */
    static byte[] reply(int cmd, int status, int id, int... values) {
        int datalen = 1 + values.length;
        byte[] frame = new byte[25 + datalen];
        frame[0] = (byte) 0xFB;
        int length = datalen + 22;
        frame[1] = (byte) length;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) (length >> 16);
        frame[4] = (byte) (length >> 24);
        frame[5] = (byte) cmd;
        frame[6] = (byte) status;
        frame[23] = (byte) id;
        for (int i = 0; i < values.length; i++) {
            frame[24 + i] = (byte) values[i];
        }
        int crc = crc16(frame, 1, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16 with polynomial 0x1021 from 0, as BaseCmd.do_crc_16. */
    static int crc16(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    // ---------------------------------------------------------------- files

    private void startFtp() throws Exception {
        File photo = new File(ftpRoot, "Photo");
        File video = new File(ftpRoot, "Video");
        photo.mkdirs();
        video.mkdirs();
        for (int i = 0; i < 3; i++) {
            ImageIO.write(picture(i * 20, 320, 240), "jpg", new File(photo, String.format("IR_20250101_12%02d00.JPG", i)));
            Files.write(new File(video, String.format("IR_20250101_13%02d00.MP4", i)).toPath(), mp4(i));
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(Config.FTP_PORT);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(Config.FTP_USER);
        user.setPassword(Config.FTP_PWD);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        factory.getUserManager().save(user);
        ftpServer = factory.createServer();
        ftpServer.start();
    }

    /** Its FTP server goes away; the rest stays. */
    public void stopFtp() {
        ftpServer.stop();
    }

    /** The connections its FTP server holds open now. */
    public int ftpConnections() {
        return ((DefaultFtpServer) ftpServer).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
    }

    /** The camera's folder on this machine: Photo and Video. */
    public File ftpRoot() {
        return ftpRoot;
    }

    /** A small file in the MP4 box layout: an ftyp box, then an mdat box holding the clip's number. */
    private static byte[] mp4(int clip) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(12);
        out.writeBytes("mdat");
        out.writeInt(clip);
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- live picture

    /** A plain changing picture: a bright band moving across a dark-to-light gradient. */
    static BufferedImage picture(int step, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int x = 0; x < width; x++) {
            int level = 40 + 120 * x / width;
            g.setColor(new Color(level, level, level));
            g.drawLine(x, 0, x, height);
        }
        g.setColor(Color.WHITE);
        g.fillOval((step * 8) % width, height / 3, width / 6, height / 3);
        g.dispose();
        return image;
    }

    /** While frozen the stream stays open but sends no frame. */
    public volatile boolean streamFrozen = false;
    /** Stream connections that a player holds open now. */
    public final java.util.concurrent.atomic.AtomicInteger streamsOpen = new java.util.concurrent.atomic.AtomicInteger();
    private ServerSocket streamServer;

    private void startStream() throws IOException {
        streamServer = new ServerSocket(STREAM_PORT, 50, InetAddress.getByName(host));
        ServerSocket server = streamServer;
        resources.add(server);
        daemon("camera-stream", () -> {
            while (!server.isClosed()) {
                Socket client = server.accept();
                clients.add(client);
                streamsOpen.incrementAndGet();
                daemon("camera-stream-client", () -> {
                    try {
                        client.setSoTimeout(50);
                        DataOutputStream out = new DataOutputStream(client.getOutputStream());
                        for (int step = 0; !client.isClosed(); step++) {
                            if (streamFrozen) {
                                try {
                                    if (client.getInputStream().read() < 0) {
                                        return;
                                    }
                                } catch (java.net.SocketTimeoutException stillOpen) {
                                    continue;
                                }
                            }
                            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                            ImageIO.write(picture(step, 160, 120), "jpg", jpeg);
                            out.writeInt(jpeg.size());
                            jpeg.writeTo(out);
                            out.flush();
                            Thread.sleep(100);
                        }
                    } finally {
                        streamsOpen.decrementAndGet();
                        client.close();
                    }
                });
            }
        });
    }

    /** Ends the stream and serves no other: players see the end, then a refused address. */
    public void stopStream() throws IOException {
        streamServer.close();
        for (Socket client : clients) {
            if (client.getLocalPort() == STREAM_PORT) {
                client.close();
            }
        }
    }

    // ---------------------------------------------------------------- plumbing

    interface Work {
        void run() throws Exception;
    }

    private static void daemon(String name, Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ignored) {
                // closed
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws Exception {
        for (AutoCloseable resource : resources) {
            resource.close();
        }
        dropConnections();
        if (ftpServer != null && !ftpServer.isStopped()) {
            ftpServer.stop();
        }
    }
}
