// Replacement written for this project: the result callback of a DDP method call, as the app uses it.
// Called on the Android main thread.
package im.delight.android.ddp;

public interface ResultListener {

    /** result is the JSON text of the method's result (a string id arrives quoted), or null when there is none. */
    void onSuccess(String result);

    void onError(String error, String reason, String details);
}
