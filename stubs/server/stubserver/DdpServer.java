// Replacement of the app's Meteor backend, written for this project: a DDP server (protocol version 1) over
// Java-WebSocket, publishing the collections of BackendServer and running its methods.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

class DdpServer extends WebSocketServer {
    /** subscription name -> the collection it publishes; a first parameter limits it to that operator's documents. */
    static final Map<String, String> SUBS = Map.of("getNotificaciones", "dispatchdatas", "getDataOperadores", "dataoperadors",
            "getRemoteID", "remotesIDs", "getMaquinas", "maquinas", "getNotificacionesAvisosLeidos", "notificacionesAvisosLeidos",
            "getQualitiesOperario", "qualities", "getAvisosUrgentesNew", "avisos_urgentes_new",
            "getParadasAutomaticas", "paradas_automaticas");
    private final BackendServer store;
    /** per connection: subscription id -> [collection, operator or null] */
    private final Map<WebSocket, Map<String, String[]>> subs = new ConcurrentHashMap<>();
    /** per connection: "collection/id" of the documents it holds */
    private final Map<WebSocket, Set<String>> held = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    DdpServer(BackendServer store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    void startAndWait() throws Exception {
        start();
        started.await();
        if (failure != null) throw failure;
    }

    void shutdown() {
        try { stop(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {
        subs.put(conn, new ConcurrentHashMap<>());
        held.put(conn, ConcurrentHashMap.newKeySet());
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subs.remove(conn);
        held.remove(conn);
    }

    @Override public void onError(WebSocket conn, Exception ex) {
        if (conn == null) { // the server itself failed, e.g. the port is taken
            failure = ex;
            started.countDown();
        } else ex.printStackTrace();
    }

    @Override public void onMessage(WebSocket conn, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject(), out = new JsonObject();
        String id = BackendServer.s(m, "id");
        // Only connect, sub and method are handled here. Unlike a Meteor server, this stub answers
        // no ping with a pong and answers no unsub with nosub, so the subscription stays and keeps
        // receiving added documents. It also sends no error reply to any other message type.
        // Connect always answers connected, whatever protocol version the client asks for.
        switch (BackendServer.s(m, "msg")) {
            case "connect":
                send(conn, "connected", "session", UUID.randomUUID().toString());
                break;
            case "sub":
                String coll = SUBS.get(BackendServer.s(m, "name"));
                if (coll == null) {
                    out.addProperty("msg", "nosub");
                    out.addProperty("id", id);
                    out.add("error", BackendServer.GSON.toJsonTree(Map.of("error", 404, "reason", "Subscription '" + BackendServer.s(m, "name") + "' not found")));
                    conn.send(out.toString());
                    break;
                }
                JsonArray params = m.has("params") ? m.getAsJsonArray("params") : new JsonArray();
                String op = params.size() > 0 && params.get(0).isJsonPrimitive() ? params.get(0).getAsString() : null;
                synchronized (store) {
                    subs.get(conn).put(id, new String[]{coll, op});
                    store.docs(coll).forEach(d -> added(conn, coll, d));
                }
                out.addProperty("msg", "ready");
                out.add("subs", BackendServer.GSON.toJsonTree(List.of(id)));
                conn.send(out.toString());
                break;
            case "method":
                out.addProperty("msg", "result");
                out.addProperty("id", id);
                try {
                    out.add("result", store.call(BackendServer.s(m, "method"), m.has("params") ? m.getAsJsonArray("params") : new JsonArray()));
                } catch (RuntimeException e) {
                    // Unlike Meteor, which reports an unexpected exception as error 500 with the
                    // reason "Internal server error", this stub sends the exception's own message
                    // as the reason.
                    out.add("error", BackendServer.GSON.toJsonTree(Map.of("error", 500, "reason", String.valueOf(e.getMessage()))));
                }
                conn.send(out.toString());
                out = new JsonObject();
                out.addProperty("msg", "updated");
                out.add("methods", BackendServer.GSON.toJsonTree(List.of(id)));
                conn.send(out.toString());
                break;
        }
    }

    private static void send(WebSocket conn, String msg, String... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        conn.send(o.toString());
    }

    /** A new document: every connection with a matching subscription that does not hold it yet gets "added". */
    void added(String coll, JsonObject doc) {
        subs.keySet().forEach(conn -> added(conn, coll, doc));
    }

    private void added(WebSocket conn, String coll, JsonObject doc) {
        String id = BackendServer.s(doc, "_id");
        boolean wanted = subs.getOrDefault(conn, Map.of()).values().stream()
                .anyMatch(s -> s[0].equals(coll) && (s[1] == null || s[1].equals(BackendServer.s(doc, "operador"))));
        if (!wanted || !held.get(conn).add(coll + "/" + id) || !conn.isOpen()) return;
        JsonObject fields = doc.deepCopy(), out = new JsonObject();
        fields.remove("_id");
        out.addProperty("msg", "added");
        out.addProperty("collection", coll);
        out.addProperty("id", id);
        out.add("fields", fields);
        conn.send(out.toString());
    }

    /** Closes every client connection, as a lost network would. */
    void dropAll() {
        getConnections().forEach(WebSocket::close);
    }

    void removed(String coll, String id) {
        held.forEach((conn, ids) -> {
            if (ids.remove(coll + "/" + id) && conn.isOpen()) send(conn, "removed", "collection", coll, "id", id);
        });
    }
}
