package shopserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop server's view of one request: the parameters of the query string and of a
 * form or multipart body, the uploaded files, and the session of its token.
 */
public class Request {

    /** One uploaded file. */
    public static class Upload {
        public final String field;
        public final String filename;
        public final byte[] bytes;

        Upload(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The key and IV of the app's MyEncryptor. */
    static final String LIST_KEY = "eopen-list-key16";
    static final String LIST_IV = "eopen-list-iv-16";

    public final ShopServer server;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Upload> uploads = new ArrayList<>();

    Request(ShopServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.path = ex.getRequestURI().getPath();
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or null. */
    public String p(String name) {
        return params.get(name);
    }

    /** The parameter, or the default when missing or empty. */
    public String p(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** The parameter; refused when missing or empty. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("缺少参数: " + name);
        }
        return v;
    }

    /** The parameter as a number, or the default when missing or not a number. */
    public int intp(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * The merchant of the token parameter; refused when the token is missing or unknown, or when a
     * merchant_id parameter names another merchant.
     */
    public JSONObject merchant() {
        JSONObject m = server.sessionMerchant(p("token"));
        if (m == null) {
            throw new ApiError(ShopServer.CODE_TOKEN, "登录已失效，请重新登录");
        }
        String id = p("merchant_id");
        if (id != null && !id.isEmpty() && !id.equals(m.getString("merchant_id"))) {
            throw new ApiError("商户信息不符");
        }
        return m;
    }

    /**
     * A parameter that the app encrypts with MyEncryptor (cart and product lists), decrypted:
     * AES/CBC/PKCS5Padding with the protocol's key and IV over Base64. Refused when missing or
     * unreadable.
     */
    public String decrypted(String name) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(LIST_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(LIST_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(java.util.Base64.getDecoder().decode(need(name).trim())), StandardCharsets.UTF_8);
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError("参数无法解密: " + name);
        }
    }

    /** The files sent under the field (all files when field is null). */
    public List<Upload> files(String field) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : uploads) {
            if (field == null || field.equals(u.field)) {
                out.add(u);
            }
        }
        return out;
    }

    /** Keeps the files sent under the field and returns their addresses on this server. */
    public List<String> saveFiles(String field) {
        List<String> urls = new ArrayList<>();
        for (Upload u : files(field)) {
            urls.add(server.saveFile(u.filename, u.bytes));
        }
        return urls;
    }

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(decode(k), decode(v));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                uploads.add(new Upload(name, filename, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String k = " " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) {
            k = ";" + key + "=\"";
            i = head.indexOf(k);
        }
        if (i < 0) {
            return null;
        }
        int j = head.indexOf('"', i + k.length());
        return head.substring(i + k.length(), j);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
