// Replacement of the app's socket.io notification server, written for this project (netty-socketio, which
// speaks the protocol of the app's socket.io client 1.0.x).
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import io.netty.channel.EventLoopGroup;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class SocketIo {
    private final SocketIOServer server;
    /** operator code -> the sockets that announced it with nuevoOperador (SensorService and NotificationService may both) */
    final Map<String, Set<SocketIOClient>> operators = new ConcurrentHashMap<>();
    /** operator code -> number of pong1 answers to ping1 */
    final Map<String, Integer> pongs = new ConcurrentHashMap<>();

    SocketIo(int port) {
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(c);
        // nuevoOperador(usermailid, pwd, operador)
        server.addMultiTypeEventListener("nuevoOperador", (client, args, ack) -> {
            String op = args.get(2);
            operators.computeIfAbsent(op, k -> ConcurrentHashMap.newKeySet()).add(client);
            client.set("operador", op);
            client.sendEvent("operadorCreado", op);
            client.sendEvent("ping1");
        }, String.class, String.class, String.class);
        server.addEventListener("pong1", Object.class, (client, data, ack) -> {
            String op = client.get("operador");
            if (op != null) pongs.merge(op, 1, Integer::sum);
        });
        server.addDisconnectListener(client -> operators.values().forEach(clients -> clients.remove(client)));
        server.startAsync().syncUninterruptibly();
    }

    void emit(String op, String event, JsonObject payload) {
        for (SocketIOClient client : operators.getOrDefault(op, Set.of())) client.sendEvent(event, BackendServer.GSON.fromJson(payload, Map.class));
    }

    /** SocketIOServer.stop waits out netty's 2 s quiet period twice; its event loops are shut down without one first. */
    void stop() {
        try {
            for (String group : new String[]{"bossGroup", "workerGroup"}) {
                Field f = SocketIOServer.class.getDeclaredField(group);
                f.setAccessible(true);
                ((EventLoopGroup) f.get(server)).shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            }
        } catch (ReflectiveOperationException e) { /* the plain stop below still ends it */ }
        server.stop();
    }
}
