/*
 * Stand-in for TarsosDSP's Android microphone factory, which no package registry serves (the
 * served TarsosDSP core has only the JVM one). It records android.media.AudioRecord on the MIC,
 * mono, 16-bit PCM, and hands the samples to the served AudioDispatcher.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

public class AudioDispatcherFactory {

    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize, audioBufferSize * 2));
        recorder.startRecording();

        final TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        TarsosDSPAudioInputStream stream = new TarsosDSPAudioInputStream() {
            @Override
            public long skip(long bytesToSkip) {
                return read(new byte[(int) bytesToSkip], 0, (int) bytesToSkip);
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // A stopped or released recorder answers with a negative code; the dispatcher
                // ends only on -1.
                int read = recorder.read(b, off, len);
                return read < 0 ? -1 : read;
            }

            @Override
            public void close() {
                recorder.stop();
                recorder.release();
            }

            @Override
            public TarsosDSPAudioFormat getFormat() {
                return format;
            }

            @Override
            public long getFrameLength() {
                return -1;
            }
        };
        return new AudioDispatcher(stream, audioBufferSize, bufferOverlap);
    }
}
