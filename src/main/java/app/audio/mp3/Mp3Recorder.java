package app.audio.mp3;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to one file (AAC) between start and stop.
 */
public class Mp3Recorder {

    public File file;
    public MediaRecorder recorder;

    public Mp3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        stop();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            throw e;
        }
        recorder = r;
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // a stop right after start has no recording to finish
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Peak amplitude since the last call, 0..32767.
     */
    public int getVolume() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }
}
