/*
 * Runs an HTTP server on the loopback address whose one root context answers every path, so a test
 * can point a player's licence URL at it. Each request is logged into requests before the reply is
 * built. The reply wraps either a licence body or a fault body in the same SOAP envelope. Port 0
 * lets the system pick a free port, which url() reads back, and stop() frees it again.
 */
package com.jallevan;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small PlayReady licence server on 127.0.0.1 for MSPlayerV3ViewTest. It keeps every request
 * (SOAPAction header, then the challenge) and answers with a licence, or with a SOAP fault
 * (HTTP 500, StatusCode 0x8004C600) when the path ends in "/fault".
 */
public class Ms3LicenceServer {

    /**
     * Filled on the server's thread and read on the test's, hence a thread-safe list; a missing
     * SOAPAction header is logged as the text null.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Ms3LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String challenge = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + "\n" + challenge);
            // Non-greedy groups take only the first element's text; the custom data is used just
            // for the log line below.
            Matcher customData = Pattern.compile("<CustomData>(.*?)</CustomData>").matcher(challenge);
            Matcher kid = Pattern.compile("<KID>(.*?)</KID>").matcher(challenge);
            // Only the path's suffix decides: /licence/fault gives a fault, /fault/x a licence,
            // and the query string plays no part.
            boolean fault = exchange.getRequestURI().getPath().endsWith("/fault");
            System.out.println("licence server: " + exchange.getRequestURI() + " custom data "
                    + (customData.find() ? customData.group(1) : "none") + (fault ? " -> fault" : " -> licence"));
            // The licence echoes the first KID of the challenge, or is empty when there is none,
            // tying each answer to the key asked for.
            String body = fault
                    ? "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Licence refused</faultstring>"
                    + "<detail><Exception><StatusCode>0x8004C600</StatusCode></Exception></detail></soap:Fault>"
                    : "<AcquireLicenseResponse xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\">"
                    + "<AcquireLicenseResult><Response><LicenseResponse><Licenses><License>"
                    + (kid.find() ? kid.group(1) : "") + "</License></Licenses></LicenseResponse></Response>"
                    + "</AcquireLicenseResult></AcquireLicenseResponse>";
            byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                    + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The length must be the byte count of the UTF-8 answer, which is why it is encoded
            // before the headers go out.
            exchange.sendResponseHeaders(fault ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }
}
