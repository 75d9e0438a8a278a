/*
 * Stand-in for the log server, on the JDK's HTTP server. /api/log/logConfig answers the min and
 * maxUp it was started with; /api/log/androidUeLog saves the uploaded "ue" file and the "c"
 * parameter in its folder. Reached as the proxy url, it takes the target path from the Pitcher-Url
 * header.
 *
 * java stubs/logserver/LogServer.java PORT FOLDER MIN MAXUP
 */
package logserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LogServer {

    private final HttpServer server;
    private final File folder;
    private final int min;
    private final int maxUp;

    public LogServer(int port, File folder, int min, int maxUp) throws IOException {
        this.folder = folder;
        this.min = min;
        this.maxUp = maxUp;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("Pitcher-Url");
        String path = target != null ? URI.create(target).getPath() : exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String answer;
        if (path.endsWith("/api/log/logConfig")) {
            answer = "{\"status\":0,\"data\":{\"log\":{\"min\":" + min + ",\"maxUp\":" + maxUp + "}}}";
        } else if (path.endsWith("/api/log/androidUeLog")) {
            answer = save(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else {
            code = 404;
            answer = "{\"status\":-1}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Saves the "ue" file as NAME.ue and the "c" parameter as NAME.c, NAME being the file's name.
     */
    private String save(String contentType, byte[] body) throws IOException {
        Map<String, String> parts = new HashMap<String, String>();
        String name = String.valueOf(System.currentTimeMillis());
        // ISO-8859-1 maps each byte to one char, so the parts keep their bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String partName = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                name = fileName;
            }
            parts.put(partName, part.substring(headEnd + 4, part.length() - 2));
        }
        if (!parts.containsKey("ue") || !parts.containsKey("c")) {
            return "{\"status\":-1}";
        }
        Files.write(new File(folder, name + ".ue").toPath(), parts.get("ue").getBytes(StandardCharsets.ISO_8859_1));
        Files.write(new File(folder, name + ".c").toPath(), parts.get("c").getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("saved " + new File(folder, name + ".ue"));
        return "{\"status\":0}";
    }

    private static String attribute(String head, String key) {
        String mark = "; " + key + "=\"";
        int start = head.indexOf(mark);
        return start < 0 ? null : head.substring(start + mark.length(), head.indexOf('"', start + mark.length()));
    }

    public static void main(String[] args) throws IOException {
        LogServer server = new LogServer(Integer.parseInt(args[0]), new File(args[1]),
                Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        System.out.println("log server on 127.0.0.1:" + server.getPort() + ", saving to " + new File(args[1]).getAbsolutePath());
    }
}
