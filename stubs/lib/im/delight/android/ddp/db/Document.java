// Replacement written for this project: one document of the DDP client's local cache.
// The app serialises it with Gson and reads the fields under "mFields", so the field names stay.
package im.delight.android.ddp.db;

import java.util.Map;

public class Document {

    private final String mId;
    private final Map<String, Object> mFields;

    public Document(String id, Map<String, Object> fields) {
        mId = id;
        mFields = fields;
    }

    public Map<String, Object> getFields() {
        return mFields;
    }
}
