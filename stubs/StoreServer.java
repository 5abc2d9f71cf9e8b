/*
 * Stand-in for the comic store server, which can't be had here. It serves only the on-demand
 * endpoint that the reader's delete of an on-demand comic posts to, keeps the device's on-demand
 * queue in memory, and listens on 127.0.0.1 only. Runs on the JDK alone:
 *
 *     java stubs/StoreServer.java PORT [PRODUCT_ID ...]
 *
 * starts it with the given product ids queued.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer
{
    public static final String ON_DEMAND_PATH = "/ondemand";

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("store server on http://127.0.0.1:" + server.getAddress().getPort() + ON_DEMAND_PATH);
    }

    /**
     * Starts the server on the port (0 picks a free one) with those products in the on-demand
     * queue.
     */
    public static HttpServer start(int port, String... queuedProductIds) throws IOException
    {
        final Set<String> queue = Collections.synchronizedSet(new LinkedHashSet<String>(Arrays.asList(queuedProductIds)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ON_DEMAND_PATH, exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String productId = field(request, "productId");
            String reply;
            if (!"true".equals(field(request, "removeFromQueue")))
            {
                reply = error(400, "only removeFromQueue requests are served");
            }
            else if (productId != null && queue.remove(productId))
            {
                reply = "{\"status\":\"ok\",\"productId\":" + quote(productId) + "}";
            }
            else
            {
                reply = error(404, "product " + productId + " is not in the on-demand queue");
            }
            send(exchange, reply);
        });
        server.start();
        return server;
    }

    /**
     * The value of a top-level string or boolean field of a flat JSON object, or null.
     */
    static String field(String json, String name)
    {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(true|false))").matcher(json);
        if (!m.find())
        {
            return null;
        }
        return m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group(2);
    }

    static String error(int code, String message)
    {
        return "{\"status\":\"error\",\"error\":{\"errorCode\":" + code + ",\"errorMessage\":" + quote(message) + "}}";
    }

    static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, String reply) throws IOException
    {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
