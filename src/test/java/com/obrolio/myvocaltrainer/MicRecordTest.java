package com.obrolio.myvocaltrainer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MicRecordTest {

    private final MicRecord mic = new MicRecord();

    @After
    public void stop() {
        mic.recordStop();
        ShadowAudioRecord.clearSource();
    }

    // J7: a sine on bin 10 of the native 128-point FFT peaks there, and the bin names its Hz; silence gives 0
    @Test
    public void fftPeakFindsTheSungBin() {
        Microphone.sing(10 * 44100 / 128.0);
        mic.recordStart();
        int peak = mic.analizeResult(mic.readAndFFT(), 10);
        assertEquals(10, peak);
        assertEquals(10 * 44100 / 128.0, peak * mic.getHzPerIndex(), 0.01);

        ShadowAudioRecord.clearSource();
        mic.recordStart();
        assertEquals(0, mic.analizeResult(mic.readAndFFT(), 10));
    }

    // J7: zero crossings give cycles per second, autocorrelation cycles per sample
    @Test
    public void zeroCrossingsAndAutoCorrelationMeasureTheSine() {
        Microphone.sing(440);
        mic.recordStart();
        assertEquals(440, mic.zeroCrossing(), 50);
        assertEquals(440 / 44100.0, mic.autoCorrelation(), 0.0003);
    }
}
