/*
 * Stand-in for the OkSocket client library (com.tonystark.android:socket), which no registry
 * serves: a small TCP client with only the members this app calls.
 */
package com.xuhao.didi.socket.client.sdk.client.connection;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * A TCP connection: connects in the background, reads frames as the reader protocol splits them,
 * writes sendables in order on a writer thread, and calls its receivers back on the main thread.
 */
public class ConnectionManager implements IConnectionManager {
    private final ConnectionInfo info;
    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private OkSocketOptions options = new OkSocketOptions();
    private volatile Socket socket;
    private volatile boolean connected = false;
    private boolean cancelled = false;

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public IConnectionManager option(OkSocketOptions options) {
        this.options = options;
        return this;
    }

    @Override
    public IConnectionManager registerReceiver(SocketActionAdapter adapter) {
        receivers.add(adapter);
        return this;
    }

    @Override
    public IConnectionManager unRegisterReceiver(SocketActionAdapter adapter) {
        receivers.remove(adapter);
        return this;
    }

    @Override
    public void connect() {
        Thread thread = new Thread(() -> {
            Socket s = new Socket();
            socket = s;
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), options.connectTimeoutSecond * 1000);
                synchronized (ConnectionManager.this) {
                    if (cancelled) {
                        throw new SocketException("disconnected while connecting");
                    }
                    connected = true;
                }
            } catch (Exception e) {
                closeQuietly(s);
                dispatch(r -> r.onSocketConnectionFailed(info, SocketActionAdapter.ACTION_CONNECTION_FAILED, e));
                return;
            }
            dispatch(r -> r.onSocketConnectionSuccess(info, SocketActionAdapter.ACTION_CONNECTION_SUCCESS));
            read(s);
        }, "OkSocket-connect");
        thread.setDaemon(true);
        thread.start();
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            IReaderProtocol protocol = options.readerProtocol;
            while (connected) {
                byte[] head = new byte[protocol.getHeaderLength()];
                in.readFully(head);
                // This stub always passes little-endian, whereas OkSocket passes the read byte
                // order set in its options.
                int length = protocol.getBodyLength(head, ByteOrder.LITTLE_ENDIAN);
                if (length < 0) {
                    throw new IOException("bad body length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                OriginalData data = new OriginalData(body);
                dispatch(r -> r.onSocketReadResponse(info, SocketActionAdapter.ACTION_READ_COMPLETE, data));
            }
        } catch (Exception e) {
            lose(e);
        }
    }

    /** The connection broke: closes it and tells the receivers, once. */
    void lose(Exception e) {
        if (close()) {
            dispatch(r -> r.onSocketDisconnection(info, SocketActionAdapter.ACTION_DISCONNECTION, e));
        }
    }

    @Override
    public void disconnect() {
        if (close()) {
            dispatch(r -> r.onSocketDisconnection(info, SocketActionAdapter.ACTION_DISCONNECTION, null));
        }
    }

    /** Closes a live connection (true), or cancels one still connecting (false). */
    private synchronized boolean close() {
        if (!connected) {
            cancelled = true;
            closeQuietly(socket);
            return false;
        }
        connected = false;
        pulseManager.dead();
        closeQuietly(socket);
        writer.shutdownNow();
        return true;
    }

    @Override
    public boolean isConnect() {
        return connected;
    }

    @Override
    public IConnectionManager send(ISendable sendable) {
        write(sendable, null);
        return this;
    }

    void sendPulse(IPulseSendable pulse) {
        write(pulse, () -> dispatch(r -> r.onPulseSend(info, pulse)));
    }

    private synchronized void write(ISendable sendable, Runnable sent) {
        if (!connected) {
            return;
        }
        Socket s = socket;
        writer.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                out.write(sendable.parse());
                out.flush();
                if (sent != null) {
                    sent.run();
                }
            } catch (IOException e) {
                lose(e);
            }
        });
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    private void dispatch(Consumer<SocketActionAdapter> call) {
        mainHandler.post(() -> {
            for (SocketActionAdapter receiver : receivers) {
                call.accept(receiver);
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }
}
