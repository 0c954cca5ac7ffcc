// Replacement written for this project: one collection of the DDP client's local cache.
package im.delight.android.ddp.db.memory;

import im.delight.android.ddp.db.Document;

import java.util.LinkedHashMap;
import java.util.Map;

public class InMemoryCollection {

    private final Map<String, Document> mDocuments = new LinkedHashMap<>();

    /** The documents now held, in the order they were added. */
    public synchronized Document[] find() {
        return mDocuments.values().toArray(new Document[0]);
    }

    synchronized Document get(String id) {
        return mDocuments.get(id);
    }

    synchronized void put(String id, Map<String, Object> fields) {
        mDocuments.put(id, new Document(id, fields));
    }

    synchronized void remove(String id) {
        mDocuments.remove(id);
    }
}
