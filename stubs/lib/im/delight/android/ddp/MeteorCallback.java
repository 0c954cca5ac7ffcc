// Replacement written for this project: the part of the DDP client library's callback interface
// that the app implements. Every method is called on the Android main thread.
package im.delight.android.ddp;

public interface MeteorCallback {

    void onConnect(boolean signedInAutomatically);

    void onDisconnect();

    void onException(Exception e);

    /** newValuesJson is the JSON text of the document's fields. */
    void onDataAdded(String collectionName, String documentID, String newValuesJson);

    /** updatedValuesJson: JSON text of the changed fields; removedValuesJson: JSON array of cleared field names (either may be null). */
    void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson);

    void onDataRemoved(String collectionName, String documentID);
}
