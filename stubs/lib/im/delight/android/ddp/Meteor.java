// Replacement written for this project: a small client of the public Meteor DDP protocol
// (connect/connected, ping/pong, sub, added/changed/removed, method/result, collection writes as
// the methods "/<collection>/insert" and "/<collection>/remove") over an okhttp3 WebSocket, with
// only the members the app calls. Every callback is delivered on the Android main thread.
package im.delight.android.ddp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import im.delight.android.ddp.db.memory.InMemoryDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Meteor {

    private static final String TAG = "Meteor";
    private static final long RECONNECT_DELAY_MS = 5000;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static boolean sLogging;

    private final String mServerUri;
    private final InMemoryDatabase mDatabase;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<MeteorCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, ResultListener> mListeners = new ConcurrentHashMap<>();

    private WebSocket mWebSocket;
    private volatile boolean mConnected;
    private boolean mWanted;
    private String mSessionId;

    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            if (mWanted && mWebSocket == null) connect();
        }
    };

    /**
     * context is ignored here, unlike the library, which uses it to keep its sign-in data in
     * shared preferences.
     */
    public Meteor(Context context, String serverUri, InMemoryDatabase database) {
        mServerUri = serverUri;
        mDatabase = database;
    }

    /** Logs every DDP message sent and received when on. */
    public static void setLoggingEnabled(boolean enabled) {
        sLogging = enabled;
    }

    public void addCallback(MeteorCallback callback) {
        mCallbacks.add(callback);
    }

    public InMemoryDatabase getDatabase() {
        return mDatabase;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Opens the connection unless one is open or opening. A dropped connection is reopened after a few seconds until disconnect(). */
    public synchronized void connect() {
        mWanted = true;
        mMain.removeCallbacks(mReconnect);
        if (mWebSocket != null) return;
        mWebSocket = CLIENT.newWebSocket(new Request.Builder().url(mServerUri).build(), new Listener());
    }

    public synchronized void disconnect() {
        mWanted = false;
        mMain.removeCallbacks(mReconnect);
        if (mWebSocket != null) mWebSocket.close(1000, null);
        drop(mWebSocket);
    }

    public void subscribe(String name) {
        subscribe(name, null);
    }

    /**
     * Returns nothing, where the library's subscribe returns the subscription id.
     */
    public void subscribe(String name, Object[] params) {
        send(message("sub", name, params), null);
    }

    public void call(String method, Object[] params) {
        call(method, params, null);
    }

    public void call(String method, Object[] params, ResultListener listener) {
        send(message("method", method, params), listener);
    }

    public void insert(String collection, Map<String, Object> values, ResultListener listener) {
        call("/" + collection + "/insert", new Object[]{values}, listener);
    }

    public void remove(String collection, String documentID) {
        Map<String, Object> selector = new LinkedHashMap<>();
        selector.put("_id", documentID);
        call("/" + collection + "/remove", new Object[]{selector}, null);
    }

    private JSONObject message(String msg, String name, Object[] params) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put(msg.equals("sub") ? "name" : "method", name);
            if (params != null) json.put("params", toJson(params));
            json.put("id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private void send(JSONObject json, final ResultListener listener) {
        WebSocket socket = mWebSocket;
        if (!mConnected || socket == null) {
            if (listener != null) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError("not-connected", "Not connected to " + mServerUri, null);
                    }
                });
            }
            return;
        }
        if (listener != null) mListeners.put(json.optString("id"), listener);
        if (sLogging) Log.d(TAG, "send " + json);
        socket.send(json.toString());
    }

    private synchronized void drop(WebSocket socket) {
        if (socket == null || socket != mWebSocket) return;
        mWebSocket = null;
        boolean wasConnected = mConnected;
        mConnected = false;
        mListeners.clear();
        if (wasConnected) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    for (MeteorCallback c : mCallbacks) c.onDisconnect();
                }
            });
        }
        if (mWanted) mMain.postDelayed(mReconnect, RECONNECT_DELAY_MS);
    }

    private void onMessage(WebSocket socket, JSONObject data) throws JSONException {
        String msg = data.optString("msg");
        final String collection = data.optString("collection");
        final String id = data.optString("id");
        switch (msg) {
            case "connected":
                // onConnect gets whether a session id was already held, that is whether this is a
                // reconnection, while the library's flag tells whether the user was signed in
                // automatically.
                final boolean reconnection = mSessionId != null;
                mSessionId = data.optString("session");
                mDatabase.clear();
                mConnected = true;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback c : mCallbacks) c.onConnect(reconnection);
                    }
                });
                break;
            case "ping":
                JSONObject pong = new JSONObject().put("msg", "pong");
                if (data.has("id")) pong.put("id", id);
                socket.send(pong.toString());
                break;
            case "added":
                final JSONObject fields = data.has("fields") ? data.getJSONObject("fields") : new JSONObject();
                mDatabase.onDataAdded(collection, id, toMap(fields));
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback c : mCallbacks) c.onDataAdded(collection, id, fields.toString());
                    }
                });
                break;
            case "changed":
                final JSONObject changed = data.optJSONObject("fields");
                final JSONArray cleared = data.optJSONArray("cleared");
                mDatabase.onDataChanged(collection, id, changed == null ? null : toMap(changed), cleared == null ? null : toList(cleared));
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback c : mCallbacks)
                            c.onDataChanged(collection, id, changed == null ? null : changed.toString(), cleared == null ? null : cleared.toString());
                    }
                });
                break;
            case "removed":
                mDatabase.onDataRemoved(collection, id);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        for (MeteorCallback c : mCallbacks) c.onDataRemoved(collection, id);
                    }
                });
                break;
            case "result":
                final ResultListener listener = mListeners.remove(id);
                if (listener == null) break;
                final JSONObject error = data.optJSONObject("error");
                Object result = data.opt("result");
                final String resultJson = result == null || result == JSONObject.NULL ? null
                        : result instanceof String ? JSONObject.quote((String) result) : result.toString();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null)
                            listener.onError(error.optString("error"), error.optString("reason", null), error.optString("details", null));
                        else
                            listener.onSuccess(resultJson);
                    }
                });
                break;
            case "nosub":
            case "error":
            case "failed":
                exception(new Exception("DDP " + msg + ": " + data));
                break;
            default:
                // "ready", "updated", "pong": nothing waits for them here.
                break;
        }
    }

    private void deliver(Runnable r) {
        mMain.post(r);
    }

    private void exception(final Exception e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                for (MeteorCallback c : mCallbacks) c.onException(e);
            }
        });
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            try {
                JSONObject connect = new JSONObject().put("msg", "connect").put("version", "1")
                        .put("support", new JSONArray().put("1").put("pre2").put("pre1"));
                if (mSessionId != null) connect.put("session", mSessionId);
                socket.send(connect.toString());
            } catch (JSONException e) {
                exception(e);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            // connect() holds the lock until mWebSocket is set, and the first reply can come before that
            synchronized (Meteor.this) {
                if (socket != mWebSocket) return;
            }
            if (sLogging) Log.d(TAG, "receive " + text);
            try {
                Meteor.this.onMessage(socket, new JSONObject(text));
            } catch (JSONException e) {
                Log.e(TAG, "Unreadable DDP message: " + text);
                exception(e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            drop(socket);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            drop(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            boolean current = socket == mWebSocket;
            drop(socket);
            if (current) exception(t instanceof Exception ? (Exception) t : new Exception(t));
        }
    }

    /** Java values (Map, Collection, arrays, null, plain values) to org.json values. */
    private static Object toJson(Object value) throws JSONException {
        if (value == null) return JSONObject.NULL;
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            return json;
        }
        if (value instanceof Object[]) {
            JSONArray json = new JSONArray();
            for (Object o : (Object[]) value) json.put(toJson(o));
            return json;
        }
        if (value instanceof Collection) return toJson(((Collection<?>) value).toArray());
        return value;
    }

    /** org.json values to plain Java maps and lists, so Gson can serialise a cached document. */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray json) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) list.add(fromJson(json.get(i)));
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        return value == JSONObject.NULL ? null : value;
    }
}
