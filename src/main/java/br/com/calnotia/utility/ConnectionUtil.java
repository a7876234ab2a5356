/*
 * Sends GET and POST requests with optional JSON bodies and returns the response body as text, or
 * null on failure. Every request method goes through executa. executa passes the URL through
 * montaUrl, which swaps in the server from the system property and percent-encodes characters a
 * URL cannot hold. It then opens an HttpURLConnection, writes any body and reads the reply with
 * le. An error status yields text only when the body looks like a JSON object. verificaConexao
 * stands apart and only asks the system whether a network is connected.
 */
package br.com.calnotia.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Chamadas HTTP ao servidor. Se a propriedade de sistema "protreino.servidor" estiver definida
 * (ex.: "http://127.0.0.1:8089"), ela substitui o "http://host" de toda URL.
 */
public class ConnectionUtil {

    public static final String PROPRIEDADE_SERVIDOR = "protreino.servidor";

    private static final String TAG = "ConnectionUtil";

    /**
     * Thirty seconds, used for both the connect and read timeouts unless the three-argument post
     * is called.
     */
    private static final int TIMEOUT_PADRAO = 30000;

    private ConnectionUtil() {
    }

    public static String get(String url) {
        return executa(url, "GET", null, TIMEOUT_PADRAO);
    }

    public static String post(String url, String json) {
        return executa(url, "POST", json, TIMEOUT_PADRAO);
    }

    public static String post(String url, String json, int timeout) {
        return executa(url, "POST", json, timeout);
    }

    public static String postJSON(String url, JSONObject json) {
        // A null JSONObject sends no body, so the POST goes out without a Content-Type header.
        return executa(url, "POST", json != null ? json.toString() : null, TIMEOUT_PADRAO);
    }

    @SuppressWarnings("deprecation")
    public static boolean verificaConexao(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        return info != null && info.isConnected();
    }

    /** Troca o "http://host" pelo servidor configurado e codifica espacos e caracteres nao ASCII. */
    static String montaUrl(String url) {
        String servidor = System.getProperty(PROPRIEDADE_SERVIDOR);
        // A blank property leaves the host in the URL untouched.
        if (servidor != null && !"".equals(servidor.trim())) {
            servidor = servidor.trim();
            // Trailing slashes are dropped so that only one slash remains before the path once the
            // scheme and host are replaced.
            while (servidor.endsWith("/")) {
                servidor = servidor.substring(0, servidor.length() - 1);
            }
            url = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", java.util.regex.Matcher.quoteReplacement(servidor));
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Only spaces, control characters, characters above ~ and # are encoded. Reserved
            // characters such as ?, & and % pass through, so an already encoded %20 is not encoded
            // again.
            if (c == ' ') {
                sb.append("%20");
            } else if (c > 0x7e || c < 0x20 || c == '#') {
                int fim = i + 1;
                // A surrogate pair is taken whole so it encodes as a single four-byte UTF-8
                // sequence; a single char such as é becomes %C3%A9.
                if (Character.isHighSurrogate(c) && fim < url.length()) {
                    fim++;
                }
                try {
                    for (byte b : url.substring(i, fim).getBytes("UTF-8")) {
                        sb.append('%').append(String.format("%02X", b & 0xff));
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    sb.append(c);
                }
                // Moves i to the last char consumed; the loop's i++ then steps past it.
                i = fim - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String executa(String url, String metodo, String corpo, int timeout) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(montaUrl(url)).openConnection();
            conn.setRequestMethod(metodo);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");

            if (corpo != null) {
                byte[] dados = corpo.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode sends the exact byte count as Content-Length without buffering
                // the body. The count must be UTF-8 bytes, not chars, since é takes two bytes.
                conn.setFixedLengthStreamingMode(dados.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(dados);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            // getResponseCode throws when the connection fails, which lands in the catch and
            // returns null.
            int status = conn.getResponseCode();
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // instead.
            if (status >= 400) {
                // corpo de erro so interessa se vier no envelope JSON do servidor
                InputStream erro = conn.getErrorStream();
                String resposta = erro != null ? le(erro) : null;
                // A body such as an HTML error page gives null, the same result a caller sees for
                // a network failure.
                return resposta != null && resposta.trim().startsWith("{") ? resposta : null;
            }
            return le(conn.getInputStream());
        } catch (Exception e) {
            // The log line shows the URL as passed in, before montaUrl rewrote it.
            Log.e(TAG, "Erro na chamada " + metodo + " " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                // Running disconnect in finally releases the connection on every path, including
                // the early return from the error branch.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 8192-byte chunks, decodes the result as UTF-8, and the
     * finally block closes the stream.
     */
    private static String le(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, lidos);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
