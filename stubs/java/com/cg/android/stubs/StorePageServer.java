// Stand-in for the store's developer page that the "other apps" list reads
// (app_list/AppListManager, tasks/RetrieveAppListTask): a small HTTP server on 127.0.0.1 that
// answers GET /store/apps/developer with a page holding, for each app, an icon image
// (img data-src="...") followed by its link (a href="/store/apps/details?id=<package>" ...
// title="<name>"), and serves each icon as a PNG under /icons/. Point the app at it with the
// system property AppListManager.URL_PROPERTY set to url().
package com.cg.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class StorePageServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> apps;

    /** Starts a server on a free local port listing the given apps (package name to title). */
    public StorePageServer(Map<String, String> apps) throws IOException {
        this.apps = new LinkedHashMap<>(apps);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/store/apps/developer", this::page);
        server.createContext("/icons/", this::icon);
        server.start();
    }

    /** The developer page's address, as the app's setting takes it. */
    public String url() {
        return base() + "/store/apps/developer?id=Example+Apps&hl=en";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void page(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (Map.Entry<String, String> app : apps.entrySet()) {
            html.append("<div><img data-src=\"").append(base()).append("/icons/")
                    .append(app.getKey()).append(".png\" alt=\"\">\n")
                    .append("<a href=\"/store/apps/details?id=").append(app.getKey())
                    .append("\" title=\"").append(app.getValue()).append("\">")
                    .append(app.getValue()).append("</a></div>\n");
        }
        html.append("</body></html>\n");
        send(exchange, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void icon(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0xFFE91E63);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
