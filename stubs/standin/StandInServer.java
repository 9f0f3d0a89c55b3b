/*
 * Stand-in for the two outside servers the app calls, which can't be reached here, written from
 * the app's side of them:
 * - /store...: the store page that MainActivity.checkVer reads, carrying the softwareVersion this
 *   server was started with;
 * - /upload: the search-by-image upload of MainActivity.UploadTask. It reads the multipart part
 *   "encoded_image" and answers with a line <A HREF="LINK">here</A>. whose LINK holds the
 *   SHA-256 of the uploaded bytes; a request without that part gets no such line.
 * It listens on 127.0.0.1 only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    private final HttpServer server;
    private final String version;

    /** Starts serving at once; port 0 takes a free port. */
    public StandInServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/store", this::store);
        server.createContext("/upload", this::upload);
        server.start();
    }

    public String storeUrl(String packageName) {
        return address() + "/store/apps/details?id=" + packageName;
    }

    public String uploadUrl() {
        return address() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void store(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
        reply(exchange, 200, "<html><head><title>" + id + "</title></head><body>\n"
                + "<div class=\"meta-info\"><div class=\"content\" itemprop=\"softwareVersion\"> "
                + version + " </div></div>\n"
                + "<div class=\"meta-info\"><div class=\"content\" itemprop=\"operatingSystems\">"
                + " Android </div></div>\n</body></html>\n");
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] image = part(exchange, "encoded_image");
        if (image == null) {
            reply(exchange, 400, "<HTML><BODY>no encoded_image part</BODY></HTML>\n");
            return;
        }
        String link = linkFor(image);
        exchange.getResponseHeaders().set("Location", link);
        reply(exchange, 302, "<HTML><HEAD><TITLE>302 Moved</TITLE></HEAD><BODY>\n"
                + "<H1>302 Moved</H1>\nThe document has moved\n"
                + "<A HREF=\"" + link + "\">here</A>.\n</BODY></HTML>\n");
    }

    /** The result link this server answers an upload of these bytes with. */
    public String linkFor(byte[] image) {
        return address() + "/search?image=" + sha256(image);
    }

    /** The bytes of the named multipart/form-data part, or null when there is none. */
    private static byte[] part(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = BOUNDARY.matcher(type == null ? "" : type);
        if (!m.find()) return null;
        // ISO-8859-1 maps each byte to one char, so binary content survives the split.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"" + name + "\"")) continue;
            // The content ends with the CRLF that comes before the next delimiter.
            return part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
