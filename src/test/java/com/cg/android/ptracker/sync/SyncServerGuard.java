package com.cg.android.ptracker.sync;

import android.content.Context;

import com.cg.android.ptracker.data_source.db.CouchbaseManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the replication that signing in starts on this machine, whatever sync address the code
 * names: its calls (CouchDB-style paths with a "/_" segment, or any host that is not this
 * machine) go through a local "proxy" that takes each connection and never answers, so a pull
 * runs until the app stops it. Other calls go straight on. A test installs it before it starts
 * and, once it has stopped the store's replications, takes it away.
 */
final class SyncServerGuard {

    /** The connections taken, kept referenced so that none is closed until the run ends. */
    private static final List<Socket> HELD = new CopyOnWriteArrayList<>();
    private static Proxy proxy;
    private static ProxySelector selector;
    private static ProxySelector previous;

    private SyncServerGuard() {
    }

    static synchronized void install() {
        if (proxy == null) {
            start();
        }
        previous = ProxySelector.getDefault();
        ProxySelector.setDefault(selector);
    }

    /** Stops the store's replications (their held calls are cancelled, not failed), then uninstalls. */
    static synchronized void uninstall(Context context) {
        CouchbaseManager.getInstance(context, null).stopSync();
        ProxySelector.setDefault(previous);
    }

    private static void start() {
        final ServerSocket server;
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    HELD.add(server.accept());
                }
            } catch (IOException e) {
                // not reached: the socket stays open for the run
            }
        }, "sync-guard");
        accept.setDaemon(true);
        accept.start();
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()));
        selector = new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
                String path = uri.getPath() == null ? "" : uri.getPath();
                return Collections.singletonList(local && !path.contains("/_") ? Proxy.NO_PROXY : proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        };
    }
}
