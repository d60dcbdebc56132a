// Stand-in for the Renterio Connect server: GET <path>?<name>=<value> answers the file
// <last path segment>-<value>.xml of a folder, 404 when there is none, 401 without the
// configured Basic credentials.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class ConnectServer {
    public static HttpServer start(int port, Path folder, String login, String password) throws IOException {
        String credentials = "Basic " + Base64.getEncoder().encodeToString(
                (login + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            Path file = folder.resolve(path.substring(path.lastIndexOf('/') + 1) + "-"
                    + URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8") + ".xml");
            int status = !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401
                    : Files.isRegularFile(file) ? 200 : 404;
            byte[] body = status == 200 ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Arguments: port, folder, login, password. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
        System.out.println("Renterio Connect stand-in on http://localhost:" + server.getAddress().getPort());
    }
}
