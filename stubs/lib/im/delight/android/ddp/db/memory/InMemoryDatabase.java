// Replacement written for this project: the DDP client's in-memory cache of the published
// documents, kept in step with the server's added/changed/removed messages.
package im.delight.android.ddp.db.memory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryDatabase {

    private final Map<String, InMemoryCollection> mCollections = new HashMap<>();

    /** The collection of that name; an empty one if nothing was published under it. */
    public synchronized InMemoryCollection getCollection(String name) {
        InMemoryCollection collection = mCollections.get(name);
        if (collection == null) {
            collection = new InMemoryCollection();
            mCollections.put(name, collection);
        }
        return collection;
    }

    public synchronized void onDataAdded(String collection, String id, Map<String, Object> fields) {
        getCollection(collection).put(id, fields);
    }

    public synchronized void onDataChanged(String collection, String id, Map<String, Object> fields, List<Object> cleared) {
        InMemoryCollection c = getCollection(collection);
        Map<String, Object> merged = new LinkedHashMap<>();
        if (c.get(id) != null) merged.putAll(c.get(id).getFields());
        if (fields != null) merged.putAll(fields);
        if (cleared != null) for (Object key : cleared) merged.remove(String.valueOf(key));
        c.put(id, merged);
    }

    public synchronized void onDataRemoved(String collection, String id) {
        getCollection(collection).remove(id);
    }

    public synchronized void clear() {
        mCollections.clear();
    }
}
