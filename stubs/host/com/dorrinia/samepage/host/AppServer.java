// Stand-in for the app's HTTPS server, which can't be had here. It serves what the app calls:
// - POST /login/oauth/token: the refresh-token grant; issues an access token with expires_in and
//   sets a session cookie, and refuses a refresh token it was not given;
// - POST /api/app/jsonrpc?method=Bootstrap.bootstrap: checks the bearer token it issued and answers
//   a JSON-RPC result built from the request (its id, params and client headers);
// - GET of any other path: the file at that path in the folder it is given;
// - POST to any other path: an upload, kept by path and answered with what arrived.
// Its certificate (localhost, samepage.io and samepage.qa) is made with the JDK's keytool when it
// first starts; clients trust it through clientContext().
// Run: mvn -q test-compile && java -cp target/test-classes com.dorrinia.samepage.host.AppServer
//        [--port 8443] [--files DIR] [--refresh-token TOKEN]...
package com.dorrinia.samepage.host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppServer implements AutoCloseable {
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static File keyStoreFile;

    private final ServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final KeyStore keyStore;
    private final File files;
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();

    public AppServer(int port, File files, Collection<String> refreshTokens) throws Exception {
        this.files = files;
        this.refreshTokens.addAll(refreshTokens);
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            keyStore.load(in, PASSWORD);
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final Thread acceptor = new Thread(this::accept, "app-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One request a connection: HTTP/1.1 with Content-Length bodies, answered with Connection: close. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            final InputStream in = new BufferedInputStream(s.getInputStream());
            final String[] requestLine = readLine(in).split(" ");
            final Exchange exchange = new Exchange(requestLine[0], requestLine[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                final int colon = line.indexOf(':');
                exchange.requestHeaders.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            final String length = exchange.requestHeaders.get("content-length");
            // A body sent with chunked transfer encoding has no Content-Length, so it is read as
            // empty here.
            final int bodyLength = (length == null) ? 0 : Integer.parseInt(length);
            exchange.body = in.readNBytes(bodyLength);
            // A body cut short (the client gave up) is no request.
            if (exchange.body.length < bodyLength)
                return;
            handle(exchange);
            final ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Every status other than 200 gets the reason phrase Error, not the standard phrase
            // for its code, such as Bad Request for 400.
            head.write(("HTTP/1.1 " + exchange.status + " " + (exchange.status == 200 ? "OK" : "Error") + "\r\n").getBytes(StandardCharsets.UTF_8));
            for (String[] header : exchange.responseHeaders)
                head.write((header[0] + ": " + header[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            head.write(("Content-Length: " + exchange.response.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            final OutputStream out = s.getOutputStream();
            out.write(head.toByteArray());
            out.write(exchange.response);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("AppServer: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r')
                line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static class Exchange {
        final String method;
        final String path;
        final String query;
        final Map<String, String> requestHeaders = new HashMap<>();
        final List<String[]> responseHeaders = new ArrayList<>();
        byte[] body;
        int status;
        byte[] response;

        Exchange(String method, String target) {
            this.method = method;
            final int q = target.indexOf('?');
            path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            query = q < 0 ? null : target.substring(q + 1);
        }
    }

    private static synchronized File keyStoreFile() throws IOException, InterruptedException {
        if (keyStoreFile == null) {
            final File file = new File(Files.createTempDirectory("app-server").toFile(), "server.p12");
            final Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:samepage.io,dns:samepage.qa,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            final String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0)
                throw new IOException("keytool failed: " + output);
            keyStoreFile = file;
        }
        return keyStoreFile;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getUrl() {
        return "https://localhost:" + getPort();
    }

    /** A TLS context that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return ssl;
    }

    /** What was uploaded to this path, or null. */
    public byte[] upload(String path) {
        return uploads.get(path);
    }

    /** The requests served so far, as "METHOD path", the oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdown();
    }

    private void handle(Exchange exchange) throws IOException {
        final String method = exchange.method;
        final String path = exchange.path;
        final byte[] body = exchange.body;
        synchronized (this) {
            requests.add(method + " " + path);
        }
        if (method.equals("POST") && path.equals("/login/oauth/token"))
            token(exchange, new String(body, StandardCharsets.UTF_8));
        else if (method.equals("POST") && path.equals("/api/app/jsonrpc"))
            jsonRpc(exchange, new String(body, StandardCharsets.UTF_8));
        else if (method.equals("POST")) {
            uploads.put(path, body);
            final String type = exchange.requestHeaders.get("content-type");
            respond(exchange, 200, type == null ? "application/octet-stream" : type, body);
        } else if (method.equals("GET"))
            file(exchange, path);
        else
            respond(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
    }

    private void token(Exchange exchange, String form) {
        final Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        // Any grant type other than refresh_token also gets invalid_grant here, where OAuth 2.0
        // servers answer unsupported_grant_type.
        if (!"refresh_token".equals(fields.get("grant_type")) || !refreshTokens.contains(fields.get("refresh_token"))) {
            respond(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        exchange.responseHeaders.add(new String[] { "Set-Cookie", "sid=" + UUID.randomUUID() + "; Path=/; Secure; HttpOnly" });
        respond(exchange, 200, "application/json",
                ("{\"access_token\":\"" + accessToken + "\",\"token_type\":\"bearer\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8));
    }

    private void jsonRpc(Exchange exchange, String request) {
        final String authorization = exchange.requestHeaders.get("authorization");
        if ((authorization == null) || !authorization.startsWith("Bearer ") || !accessTokens.contains(authorization.substring(7))) {
            respond(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String method = exchange.query;
        final String result = "{\"jsonrpc\":\"2.0\",\"id\":" + jsonValue(request, "id")
                + ",\"result\":{\"method\":\"" + (method == null ? "" : method.replace("method=", "")) + "\""
                + ",\"client\":\"" + exchange.requestHeaders.get("dorrinia-client-id") + "\""
                + ",\"clientVersion\":\"" + exchange.requestHeaders.get("dorrinia-client") + "\""
                + ",\"params\":" + jsonValue(request, "params") + "}}";
        respond(exchange, 200, "application/json", result.getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON text of a top-level member's value, or null. */
    private static String jsonValue(String json, String key) {
        final int start = json.indexOf("\"" + key + "\":");
        if (start < 0)
            return "null";
        int i = start + key.length() + 3;
        final int from = i;
        int depth = 0;
        boolean inString = false;
        for (; i < json.length(); i++) {
            final char c = json.charAt(i);
            if (inString) {
                if (c == '\\')
                    i++;
                else if (c == '"')
                    inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0)
                    break;
                depth--;
            } else if (c == ',' && depth == 0) {
                break;
            }
        }
        return json.substring(from, i);
    }

    private void file(Exchange exchange, String path) throws IOException {
        final File file = new File(files, path).getCanonicalFile();
        if (!file.getPath().startsWith(files.getCanonicalPath() + File.separator) || !file.isFile()) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String type = Files.probeContentType(file.toPath());
        respond(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void respond(Exchange exchange, int status, String type, byte[] body) {
        exchange.status = status;
        exchange.responseHeaders.add(new String[] { "Content-Type", type });
        exchange.response = body;
    }

    public static void main(String[] args) throws Exception {
        int port = 8443;
        File files = new File(".");
        final List<String> tokens = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--files": files = new File(args[i + 1]); break;
                case "--refresh-token": tokens.add(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option: " + args[i] + " (" + Arrays.toString(args) + ")");
            }
        }
        final AppServer server = new AppServer(port, files, tokens);
        System.out.println("App server stand-in at " + server.getUrl() + ", serving " + files.getCanonicalPath()
                + ", certificate in " + keyStoreFile());
        // Serves until the process is stopped.
        Thread.currentThread().join();
    }
}
