/*
 * Stand-in for the app's radio web service, which can't be had here: an HTTP server on this
 * machine that answers app.services.RadioWebService's requests.
 *   GET /ad-settings       the JSON file that it is given
 *   GET /privacy-policies  a plain page
 * Run: java -cp target/classes webservice.RadioWebServiceStandIn PORT AD_SETTINGS_JSON
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RadioWebServiceStandIn {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Radio web service stand-in on port " + args[0]);
    }

    public static HttpServer start(int port, final File adSettings) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad-settings", exchange -> reply(exchange, "application/json", Files.readAllBytes(adSettings.toPath())));
        server.createContext("/privacy-policies", exchange -> reply(exchange, "text/html",
                "<html><body><h1>Privacy policies</h1></body></html>".getBytes("UTF-8")));
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
