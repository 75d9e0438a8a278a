/*
 * Stand-in for the outside HTTP client: request() POSTs the parts as multipart/form-data with
 * HttpURLConnection. With a proxy url set, the request goes there and the Pitcher-Url header names
 * the target url.
 */
package qunar.lego.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class Pitcher {

    public static final String TARGET_HEADER = "Pitcher-Url";
    private static final int TIMEOUT_MILLIS = 15000;

    private final String url;
    private final ArrayList<FormPart> formParts;
    private final HttpHeader header;
    private String proxyUrl;

    public Pitcher(Context context, String url, ArrayList<FormPart> formParts, HttpHeader header) {
        this.url = url;
        this.formParts = formParts;
        this.header = header;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public PitcherResponse request() {
        PitcherResponse response = new PitcherResponse();
        HttpURLConnection connection = null;
        try {
            String boundary = "----Pitcher" + UUID.randomUUID().toString().replace("-", "");
            connection = (HttpURLConnection) new URL(proxyUrl != null ? proxyUrl : url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> entry : header.headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (proxyUrl != null) {
                connection.setRequestProperty(TARGET_HEADER, url);
            }
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body(boundary));
            }
            response.respcode = connection.getResponseCode();
            InputStream in = response.respcode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.content = in == null ? new byte[0] : in.readAllBytes();
        } catch (Exception e) {
            response.e = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private byte[] body(String boundary) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (FormPart part : formParts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            byte[] content;
            if (part.filePath != null) {
                File file = new File(part.filePath);
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(part.contentType);
                content = Files.readAllBytes(file.toPath());
            } else {
                content = part.value.getBytes(StandardCharsets.UTF_8);
            }
            head.append("\r\n\r\n");
            body.write(head.toString().getBytes(StandardCharsets.UTF_8));
            body.write(content);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }
}
