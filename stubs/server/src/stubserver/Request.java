// Replacement server for the app's backend, for tests and tries on this machine: one parsed
// request, with the form fields (query string, urlencoded or multipart), file parts and JSON body.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Request {

    /** An uploaded file of a multipart form. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** The path below /osmessenger/, e.g. "accessChats/getChatList". */
    public final String path;
    /** For a route registered as a prefix ("tofile/getPersonalFile/"): the rest of the path. */
    public String tail = "";
    /** The caller's address, as the active-sessions list shows it. */
    public final String ip;
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** File parts of a multipart form, by form name. */
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The body, when it was sent as application/json; otherwise null. */
    public JsonElement json;

    private Request(String method, String path, String ip) {
        this.method = method;
        this.path = path;
        this.ip = ip;
    }

    /** A form field, or null when it was not sent. */
    public String field(String name) {
        return fields.get(name);
    }

    /** A form field that must be there. */
    public String need(String name) {
        String value = fields.get(name);
        if (value == null) {
            throw new StubServer.Failure("Missing field " + name);
        }
        return value;
    }

    /** The first file part, whatever its form name, or null. */
    public Part file() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    static Request read(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), decode(path),
                exchange.getRemoteAddress().getAddress().getHostAddress());
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.fields);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length == 0) {
            return request;
        }
        if (lower.startsWith("application/json")) {
            request.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/")) {
            parseMultipart(body, boundary(type), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String value = piece.substring("boundary=".length());
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        throw new StubServer.Failure("Multipart body without a boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Request into) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, nextDelimiter, headersEnd + 4);
            if (headersEnd < 0 || end < 0) {
                break;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String disposition = headers.get("content-disposition");
            String name = parameter(disposition, "name");
            String fileName = parameter(disposition, "filename");
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
            if (fileName != null) {
                into.files.put(name, new Part(name, fileName, headers.get("content-type"), data));
            } else if (name != null) {
                into.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String parameter(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                String value = piece.substring(name.length() + 1);
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
