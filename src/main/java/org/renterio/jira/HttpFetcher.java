/*
 * Fetches one URL with an HTTP GET and returns the response body as UTF-8 text. It adds a Basic
 * Authorization header only when a login is given, treats any status other than 200 as an error,
 * copies the whole stream into memory, and disconnects on both the success and error paths.
 */
package org.renterio.jira;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HttpFetcher {

    /**
     * GETs the url, with HTTP Basic auth when a login is given, and returns the body as UTF-8
     * text. Any status but 200 throws.
     */
    public static String fetch(String url, String login, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A null or empty login sends no credentials, so an unset renterio.login, which
            // ConfigHelper reports as "", means an anonymous request.
            if (login != null && login.length() > 0) {
                // The header carries the Base64 encoding of the UTF-8 bytes of login, a colon,
                // then password.
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                        (login + ":" + password).getBytes(StandardCharsets.UTF_8)));
            }
            // The request is sent here. Every other status throws, including 204 and 404.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
                // bytes is appended as it arrives.
                for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                    body.write(buffer, 0, read);
                }
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Running in finally releases the connection when the status check or the read throws,
            // too.
            connection.disconnect();
        }
    }
}
