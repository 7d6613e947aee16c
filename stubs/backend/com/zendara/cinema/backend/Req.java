/*
 * Stand-in for the app's backend (the app calls placeholder hosts https://api.<name>.example,
 * six names, one backend): one HTTP request as the stand-in sees it (query, form or multipart
 * fields, uploaded files, the Bearer token), its answer, and the placeholder PNGs it serves.
 */
package com.zendara.cinema.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Req {
    final String method, path, token;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet())
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        String auth = headers.getOrDefault("authorization", "");
        token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        // a url written with its own "?" and then given params may carry a second "?"
        parseForm(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery().replace('?', '&'));
        byte[] body = readAll(ex.getRequestBody());
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded"))
            parseForm(new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
    }

    String p(String name) {
        return params.get(name);
    }

    String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw new Fail(422, "缺少参数 " + name);
        return v.trim();
    }

    int num(String name, int def) {
        try {
            return params.containsKey(name) ? Integer.parseInt(params.get(name).trim()) : def;
        } catch (NumberFormatException e) {
            throw new Fail(422, "参数 " + name + " 不是数字");
        }
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;                       // past the delimiter and its CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);   // minus the CRLF before the delimiter
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) files.put(name, content);
            else params.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        i += key.length() + 4;
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** An error answer: the status and {"message": ...}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer: status, content type and body. */
    static class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res text(int code, String type, String body) {
            return new Res(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        void send(HttpExchange ex) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        }
    }

    /**
     * A placeholder image for the name: a solid colour taken from the name, sized by its kind
     * (the part before the first "-"); "qr-..." names get a block pattern like a QR code.
     */
    static byte[] png(String name) throws IOException {
        String kind = name.contains("-") ? name.substring(0, name.indexOf('-')) : name;
        int[] wh;
        switch (kind) {
            case "cover": wh = new int[]{300, 420}; break;
            case "still": case "trailer": case "video": wh = new int[]{640, 360}; break;
            case "thumb": wh = new int[]{213, 120}; break;
            case "banner": wh = new int[]{750, 300}; break;
            case "advert": wh = new int[]{540, 756}; break;
            case "actor": wh = new int[]{150, 200}; break;
            case "qr": wh = new int[]{210, 210}; break;
            default: wh = new int[]{120, 120};
        }
        Random random = new Random(name.hashCode());
        int colour = 0x404040 + random.nextInt(0xA0A0A0);
        boolean[] modules = new boolean[21 * 21];
        for (int i = 0; i < modules.length; i++) modules[i] = random.nextBoolean();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < wh[1]; y++) {
            raw.write(0);
            for (int x = 0; x < wh[0]; x++) {
                int c = !"qr".equals(kind) ? colour : modules[(y / 10) * 21 + x / 10] ? 0 : 0xFFFFFF;
                raw.write(c >> 16);
                raw.write(c >> 8);
                raw.write(c);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(wh[0]);
        d.writeInt(wh[1]);
        d.write(new byte[]{8, 2, 0, 0, 0});                         // 8-bit RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
