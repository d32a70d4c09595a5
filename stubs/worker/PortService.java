// Stand-in for the SDK's native core library (package worker): the local port service on 127.0.0.1.
package worker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * A small HTTP/1.1 server bound to 127.0.0.1 on a port chosen at run time. Each request is
 * answered by the worker exactly as resourceApi answers it; every connection closes after one
 * answer.
 */
class PortService {

    private final ServiceWorker worker;
    private final ServerSocket server;

    PortService(ServiceWorker worker) throws IOException {
        this.worker = worker;
        this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "worker-port-service");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread handler = new Thread(() -> serve(socket), "worker-port-request");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            client.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = line(in);
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            JSONObject headers = new JSONObject();
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    String name = header.substring(0, colon).trim();
                    String value = header.substring(colon + 1).trim();
                    headers.put(name, value);
                    if ("Content-Length".equalsIgnoreCase(name)) {
                        length = Integer.parseInt(value);
                    }
                }
            }
            byte[] body = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = parts[1];
            int query = target.indexOf('?');
            ApiResponse response = worker.answer(parts[0].toUpperCase(), query < 0 ? target : target.substring(0, query),
                    query < 0 ? null : target.substring(query + 1), new String(body, 0, read, StandardCharsets.UTF_8), headers, true);
            write(client.getOutputStream(), response);
        } catch (IOException | JSONException | NumberFormatException ignored) {
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString("UTF-8");
    }

    private static void write(OutputStream out, ApiResponse response) throws IOException, JSONException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.getCode()).append(' ')
                .append(reason(response.getCode())).append("\r\n");
        JSONObject header = new JSONObject(response.getHeader());
        byte[] body = response.getBody() == null ? new byte[0] : response.getBody();
        for (Iterator<String> names = header.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!name.isEmpty() && !"Content-Length".equalsIgnoreCase(name) && !"Connection".equalsIgnoreCase(name)
                    && !"Transfer-Encoding".equalsIgnoreCase(name)) {
                JSONArray values = header.getJSONArray(name);
                for (int i = 0; i < values.length(); i++) {
                    head.append(name).append(": ").append(values.getString(i)).append("\r\n");
                }
            }
        }
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String reason(String code) {
        switch (code) {
            case "200": return "OK";
            case "302": return "Found";
            case "400": return "Bad Request";
            case "403": return "Forbidden";
            case "404": return "Not Found";
            case "405": return "Method Not Allowed";
            default: return "Status";
        }
    }
}
