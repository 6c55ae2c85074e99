/*
 * Replies to a file transfer arrive through these callbacks. GlassesDevice implements each one by
 * sending a matching named event to Flutter.
 */
package app.glasses;

import java.util.List;

/** Receives the file-transfer replies of the glasses. */
public interface FileCallback {
    void onFiles(List<String> names);

    void onTemperatures(List<Float> temperatures);

    void onTemperatureOnce(Float temperature);

    void onItems(List<String> items);

    void onFileSent();

    void onComplete();

    void onStatus(int status);

    void onCode(int code);

    void onEmpty();
}
