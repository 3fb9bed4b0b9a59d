// Replacement server for the app's backend, for tests and tries on this machine: the JDK's HTTP
// server on 127.0.0.1, serving every endpoint under /osmessenger/ from the in-memory State.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start: {@code java -cp <classes>:<gson jar>:<zip4j jar> stubserver.StubServer <port>}, or
 * {@link #start(int)} from a test. The app reaches it at {@code http://127.0.0.1:<port>/osmessenger/}.
 *
 * A route file adds its handlers with {@link #route(String, Route)}; each handler runs while it
 * holds the lock of {@link #state}, so handlers read and change the state freely.
 */
public class StubServer {

    public static final String ROOT = "/osmessenger/";

    /** A handler: returns a Map (or any object Gson writes) for a JSON reply, or a {@link Reply}. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer {"error":"true","message":...}. */
    public static class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    /** Thrown when the access token is unknown or its session has ended. */
    public static class Refused extends Failure {
        public Refused() {
            super("Your session has ended, please log in again");
        }
    }

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int port;
    public final State state;
    private final HttpServer http;
    private final ExecutorService workers;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        this.port = port;
        this.state = new State();
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.setExecutor(workers);
        http.createContext(ROOT, this::serve);
        AccountRoutes.register(this);
        ScheduleRoutes.register(this);
        MessageRoutes.register(this);
        GroupRoutes.register(this);
        // Part 2 (messages, groups, files) registers its routes here, one line each.
    }

    /** Starts a server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static synchronized StubServer start(int port) throws IOException {
        StubServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        StubServer server = new StubServer(port);
        server.http.start();
        RUNNING.put(port, server);
        System.out.println("[stub-server] serving " + server.baseUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public synchronized void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        workers.shutdownNow();
        state.shutdown();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + ROOT;
    }

    /**
     * Registers a handler for a path under /osmessenger/, e.g. "accessChats/getChatList". A path
     * that ends with "/" takes every path below it; the rest is in {@link Request#tail}.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The live session of the request's "accessToken" field; refuses the request otherwise. */
    public State.Session auth(Request request) {
        return auth(request.field("accessToken"));
    }

    public State.Session auth(String accessToken) {
        State.Session session = state.liveSession(accessToken);
        if (session == null) {
            throw new Refused();
        }
        session.updatedAt = State.now();
        state.user(session.userId).lastSeen = session.updatedAt;
        return session;
    }

    /** The verification code of the newest session of the user with this phone number, or null. */
    public String verificationCodeFor(String phone) {
        synchronized (state) {
            return state.verificationCodeFor(phone);
        }
    }

    public static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", "false");
        return reply;
    }

    public static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", "true");
        reply.put("message", message);
        return reply;
    }

    /**
     * The refusal as the app reads it: MainActivity logs out on "terminated" "true", and
     * ChangePasswordActivity reads errorCode "3" as having no access.
     */
    static Map<String, Object> refusal(String message) {
        Map<String, Object> reply = fail(message);
        reply.put("terminated", "true");
        reply.put("errorCode", "3");
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange, exchange.getRequestURI().getRawPath().substring(ROOT.length()));
            Route route = routes.get(request.path);
            if (route == null) {
                String best = null;
                for (String path : routes.keySet()) {
                    if (path.endsWith("/") && request.path.startsWith(path)
                            && (best == null || path.length() > best.length())) {
                        best = path;
                    }
                }
                if (best != null) {
                    route = routes.get(best);
                    request.tail = request.path.substring(best.length());
                }
            }
            if (route == null) {
                reply = Reply.json(404, fail("No such endpoint: " + request.path));
            } else {
                Object result;
                try {
                    synchronized (state) {
                        result = route.handle(request);
                    }
                } catch (Refused e) {
                    result = refusal(e.getMessage());
                } catch (Failure e) {
                    result = fail(e.getMessage());
                }
                reply = result instanceof Reply ? (Reply) result : Reply.json(200, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, fail(String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A reply: status, content type and bytes. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }
    }
}
