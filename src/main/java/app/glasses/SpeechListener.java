package app.glasses;

/** Told when the glasses start (1) or stop (2) sending speech. */
public interface SpeechListener {
    void onSpeechState(int state);
}
