/*
 * Callbacks AudioHelper invokes when preparing, playback or recording finishes.
 */
package nl.obleza.sprekendnederland.util.audio;

public interface IAudioEvent {

    void onFinishedPreparing();
    void onFinishedPlaying();
    void onFinishedRecording();

}
