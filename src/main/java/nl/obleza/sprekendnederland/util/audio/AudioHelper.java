/*
 * Records microphone audio to a file on external storage and plays back either that file or a
 * remote URL, reporting milestones through an IAudioEvent callback. One MediaRecorder and one
 * MediaPlayer are held at a time, guarded by the isRecording and isPlaying flags so that repeated
 * start calls are ignored. startRecording stores the file name that play and getRecording later
 * reuse; until it runs, that name is null. Framework listeners clear the flags when recording hits
 * its time limit or playback completes, and stop releases the player.
 */
package nl.obleza.sprekendnederland.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioHelper {
    private static final String TAG = AudioHelper.class.getName();

    /**
     * Each start method sets its flag before doing any work, and the stop, completion and failure
     * paths clear it again.
     */
    private Boolean isRecording = false;
    private Boolean isPlaying = false;

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    private IAudioEvent audioEvent;

    private String filename, path;

    private Timer timer = null;
    private TimerTask task;

    public AudioHelper(IAudioEvent event) {
        audioEvent = event;
        // The external storage root plus a separator; recordings are written directly there under
        // the given file name.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * Start the recording
     */
    public void startRecording(String filename) {

        this.filename = filename;

        if(!isRecording) {
            isRecording = true;
            mRecorder = new MediaRecorder();

            mRecorder.setMaxDuration(30 * 1000); // set max recording duration of 30 seconds
            // When the limit is hit, this listener calls stopRecording, which also fires
            // onFinishedRecording just as a manual stop would.
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
                        stopRecording();
                    }
                }
            });
            // MediaRecorder needs the source set before the output format, and the format before
            // the output file and encoder; in another order these calls throw
            // IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(path + filename);
            mRecorder.setAudioChannels(2);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(128000);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                // An unprepared recorder cannot start, so it is let go and no recording runs.
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
                isRecording = false;
                return;
            }

            mRecorder.start();
        }
    }

    /**
     * Stop the recording
     */
    public void stopRecording() {
        // Does nothing unless a recording runs, so an automatic stop at the limit followed by a
        // manual stop does not stop the recorder twice.
        if(isRecording) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder  = null;
            isRecording = false;
            // The callback fires only after stop and release, so the listener sees the finished
            // file.
            audioEvent.onFinishedRecording();
        }
    }

    /**
     * Start playing the saved recording.
     */
    public void play() {
        // Ignored while already playing; an earlier player, for example one that completed, is
        // released before a new one is built.
        if(!isPlaying) {
            isPlaying = true;

            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            mPlayer = new MediaPlayer();

            try {
                // Plays the file name last given to startRecording, from the same directory;
                // prepare blocks here until the local file is ready.
                mPlayer.setDataSource(path + filename);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        audioEvent.onFinishedPlaying();
                        isPlaying = false;
                    }
                });
                mPlayer.prepare();
                mPlayer.start();
            } catch (IOException e) {
                // Nothing plays: the flag is cleared and the listener told, so play can be tapped
                // again.
                e.printStackTrace();
                isPlaying = false;
                audioEvent.onFinishedPlaying();
            }
        }
    }

    /**
     * Streams from a URL without blocking: prepareAsync returns at once, and the prepared listener
     * reports onFinishedPreparing and then starts playback only if no stop came in between.
     */
    public void playWithUrl(String url) {
        if(!isPlaying) {
            isPlaying = true;

            if(mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            mPlayer = new MediaPlayer();
            // The stream type has to be set before the player is prepared.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            try {
                mPlayer.setDataSource(url);
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        audioEvent.onFinishedPlaying();
                        isPlaying = false;
                    }
                });
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        audioEvent.onFinishedPreparing();
                        // stop() clears isPlaying and releases the player, so a stream stopped
                        // while it prepares never starts.
                        if(isPlaying) {
                            mediaPlayer.start();
                        }
                    }
                });
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                isPlaying = false;
                audioEvent.onFinishedPlaying();
            }
        }
    }

    /**
     * Stops playback if it is running and then releases any player, leaving mPlayer null; a second
     * call does nothing.
     */
    public void stop() {
        if (isPlaying) {
            mPlayer.stop();
            isPlaying = false;
        }
        // A stopped or finished player is released here, or by the next play call.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Returns the percentage played by the given player, truncated to an int: 15500 ms of 60000 ms
     * gives 25.83, returned as 25. A null player gives 0.
     */
    public int getProgress(MediaPlayer mediaPlayer) {
        int percentage = 0;

        if (mediaPlayer != null) {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            Float duration = (float) currentDuration;
            Float total = (float) totalDuration;
            Double progress = duration / total * 100.0;
            percentage = progress.intValue();
        }

        return percentage;
    }

    /**
     * Computes the same ratio for the helper's own player as a float, returning 0 unless it is
     * currently playing; 15000 ms of 60000 ms gives 25.0.
     */
    public float getProgress() {
        float percentage = 0;

        if (mPlayer != null && mPlayer.isPlaying()) {
            long totalDuration = mPlayer.getDuration();
            long currentDuration = mPlayer.getCurrentPosition();
            Float duration = (float) currentDuration;
            Float total = (float) totalDuration;
            Float progress = duration / total * 100;
            percentage = progress;
        }

        return percentage;
    }

    /**
     * Points at the path from the last startRecording call; the File object is built even if
     * nothing was recorded there.
     */
    public File getRecording() {
        String filepath = path + filename;
        return new File(filepath);
    }

    /**
     * Reports false whenever no player exists, whatever the flag holds.
     */
    public boolean isPlaying() {
        return mPlayer != null ? isPlaying : false;
    }
}
