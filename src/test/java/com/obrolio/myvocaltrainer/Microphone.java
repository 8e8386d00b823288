/*
 * Test helper that installs a Robolectric AudioRecord source. The source produces a sine of the
 * given frequency at amplitude 16000. Each read fills the buffer, then sleeps for those samples'
 * duration at the recorder's rate, so pitch code sees audio arrive at real-time pace.
 */
package com.obrolio.myvocaltrainer;

import org.robolectric.shadows.ShadowAudioRecord;

/** Feeds every AudioRecord a sine, at the recorder's own rate and as fast as real time. */
final class Microphone {

    static void sing(double hz) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // One counter serves both read paths, so the phase carries on smoothly across reads.
            private long sample;

            private short next() {
                return (short) (16000 * Math.sin(2 * Math.PI * hz * sample++ / record.getSampleRate()));
            }

            private int inRealTime(int samples) {
                try {
                    // For example, 1024 samples at 44100 Hz sleep 1024000 / 44100 = 23 ms.
                    Thread.sleep(samples * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, so the thread that was reading can still see
                    // it.
                    Thread.currentThread().interrupt();
                }
                return samples;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) data[offset + i] = next();
                return inRealTime(size);
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                // Little-endian 16-bit samples, low byte first; with an odd size, the last byte is
                // left unwritten.
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = next();
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                // Returns a byte count: size 5 writes two samples and returns 2 * 2 = 4.
                return inRealTime(size / 2) * 2;
            }
        });
    }
}
