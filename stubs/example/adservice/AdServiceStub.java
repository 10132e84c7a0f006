/*
 * Each request, whatever its method, is first recorded as method, Host header and URI, then
 * routed: a POST to the log report path is parsed, stored and answered, any other GET is served
 * from the folder, and the rest get 405. The exchange is closed in a finally block, so a handler
 * that throws still ends the response. The three answer fields are volatile so a test can change
 * them while the server runs. messages() copies the stored reports while holding the list's lock.
 */
package example.adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad service's servers (api.adservice.example and test.api.adservice.example),
 * which can't be had here. It serves HTTPS on 127.0.0.1:443 with the keystore that the build makes;
 * a hosts file points both names at it. POST /api/v1/sdk/log_report_comp takes a log report, keeps
 * and prints its messages and answers code 0 (or 1 for a report without app, ticket, timestamp or
 * messages) with the logLevel / uploadNum / intervalTime set here. Any GET is answered from the
 * folder given at start, with an ETag, 304 when unchanged and 404 when absent. Every request is
 * recorded.
 */
public class AdServiceStub implements HttpHandler {

    public static final String LOG_REPORT_PATH = "/api/v1/sdk/log_report_comp";

    public volatile int logLevel = -2;
    public volatile int uploadNum = -1;
    public volatile int intervalTime = -1;
    public final List<Logreport.SDKReportLogCgiReqComp> reports = Collections.synchronizedList(new ArrayList<Logreport.SDKReportLogCgiReqComp>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final HttpsServer server;
    private final File folder;

    private AdServiceStub(HttpsServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    /**
     * Starts on 127.0.0.1:443; the keystore comes from the system properties stub.keystore and
     * stub.storepass.
     */
    public static AdServiceStub start(File folder) throws Exception {
        char[] password = System.getProperty("stub.storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        AdServiceStub stub = new AdServiceStub(server, folder);
        server.createContext("/", stub);
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * All messages of the reports received so far, in order.
     */
    public List<Logreport.MsgItem> messages() {
        List<Logreport.MsgItem> all = new ArrayList<>();
        synchronized (reports) {
            for (Logreport.SDKReportLogCgiReqComp report : reports) {
                Collections.addAll(all, report.msg);
            }
        }
        return all;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String uri = exchange.getRequestURI().toString();
        requests.add(exchange.getRequestMethod() + " " + host + uri);
        try {
            if ("POST".equals(exchange.getRequestMethod()) && LOG_REPORT_PATH.equals(exchange.getRequestURI().getPath())) {
                answerLogReport(exchange, host);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                answerFile(exchange);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void answerLogReport(HttpExchange exchange, String host) throws IOException {
        Logreport.SDKReportLogCgiReqComp report = Logreport.SDKReportLogCgiReqComp.parseFrom(readAll(exchange.getRequestBody()));
        reports.add(report);
        String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
        for (Logreport.MsgItem msg : report.msg) {
            System.out.println("[stub " + time + "] " + host + " app=" + (report.app == null ? "-" : report.app.appId)
                    + " module=" + msg.module + " cmd=" + msg.cmd + " level=" + msg.logLevel + " message=" + msg.message
                    + " param=" + msg.param);
        }
        Logreport.SDKReportLogCgiResponseComp answer = new Logreport.SDKReportLogCgiResponseComp();
        boolean complete = report.app != null && !report.sdkTicket.isEmpty() && !report.timestamp.isEmpty() && report.msg.length > 0;
        answer.code = complete ? 0 : 1;
        answer.logLevel = logLevel;
        answer.uploadNum = uploadNum;
        answer.intervalTime = intervalTime;
        byte[] body = Logreport.SDKReportLogCgiResponseComp.toByteArray(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/x-protobuf");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        if (folder == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String etag = "\"" + md5(content) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        exchange.getResponseBody().write(content);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
