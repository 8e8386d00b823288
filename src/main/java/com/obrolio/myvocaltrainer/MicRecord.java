package com.obrolio.myvocaltrainer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Mono 16-bit microphone capture at 44100 Hz with three pitch estimates. Every read method needs
 * recordStart first, or audioRecord is null.
 */
public class MicRecord {

    AudioRecord audioRecord;

    int frequency;
    int channelinput;
    int audioFormat;
    int bufferSize;
    int arraySize;

    // 네이티브 함수를 호출할 JNI 객체
    JNI jni;

    // 마이크 Recording 상태
    public boolean isRecording;

    public MicRecord(){
        frequency   = 44100;
        channelinput = AudioFormat.CHANNEL_IN_MONO;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        bufferSize  = AudioRecord.getMinBufferSize(frequency, channelinput, audioFormat);
        Log.i("버퍼사이즈", Integer.toString(bufferSize));
        arraySize   = 1024;

        jni = new JNI();

        isRecording = false;
    }


    public void recordStart() {
        // Releasing the previous recorder first keeps a single instance holding the microphone.
        if(audioRecord != null) audioRecord.release();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelinput, audioFormat, bufferSize);
        audioRecord.startRecording();
    }

    public void recordStop() {
        if(audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    public double[] readAndFFT() {
        // 16Bit PCM 형태의 오디오형식을 담을 배열 생성
        short[] buffer = new short[arraySize];

        // audioRecord에서 1024 사이즈만큼 buffer에 읽어들임.
        audioRecord.read(buffer, 0, arraySize);

        // 128 개의 double형 배열을 생성하고, 앞의 128개 샘플을 double 형태로 변환함.
        double[] pcmDouble = new double[128];
        // Only the first 128 of the 1024 samples are used; dividing by 32767 scales them to about
        // -1..1.
        for(int i = 0; i < pcmDouble.length; i++) pcmDouble[i] = buffer[i] / 32767.0d;

        // double형 배열을 이용하여 fft한 결과를 담을 result 배열을 생성
        double[] result = new double[pcmDouble.length];
        // 네이티브 함수에서 FFT알고리즘을 수행하여 result배열에 저장
        jni.callFFT(pcmDouble, result, pcmDouble.length);
        // result went in as the all-zero imaginary part for callFFT.
        return result;
    }

    /**
     * Scans only the lowest quarter, e.g. bins 0..31 of 128; ties keep the lower index. It returns
     * 0 when the peak does not exceed threshold, the same as a peak at bin 0.
     */
    public int analizeResult(double[] fftArray, int threshold) {
        int index = 0;
        double max = fftArray[0];

        for(int i = 0; i < fftArray.length / 4; i++) {
            if(max < fftArray[i]) {
                max = fftArray[i];
                index = i;
            }
        }
        if(max > threshold) return index;
        else { return 0; }
    }

    // 샘플 개수를 주파수로 판단.
    // 주파수 / 데이터의 개수 = 1개의 데이터로 표현되는 주파수
    // readAndFFT transforms 128 samples: 44100 / 128 = 344.53Hz
    public double getHzPerIndex() {

        return frequency / 128.0;
    }

    public double zeroCrossing() {

        // 1024 / 44100 ≈ 0.0232 s of audio per read.
        double sec = arraySize / (double)frequency;

        short[] buffer = new short[arraySize];

        Log.i("READ", "시작");
        audioRecord.read(buffer, 0, arraySize);
        Log.i("READ", "완료");
        double[] pcmDouble = new double[arraySize];
        for(int i = 0; i < pcmDouble.length; i++) pcmDouble[i] = buffer[i] / 32767.0d;

        int count = 0;
        for(int i = 1; i < arraySize-1; i++) {
            // Samples exactly zero give a zero product and are not counted.
            if( pcmDouble[i-1] * pcmDouble[i+1] < 0 ) {
                count++;
            }
        }
        // Each sign change is seen by the pairs on both sides of it, and a cycle holds two.
        count/=4;
        Log.i("진동갯수", Integer.toString(count));

        // 80 counted pairs are 20 cycles, and 20 / 0.0232 ≈ 861 Hz.
        return (count) / sec;
    }



    public double autoCorrelation() {
        // 16Bit PCM 형태의 오디오형식을 담을 배열 생성
        short[] buffer = new short[bufferSize];

        // audioRecord에서 bufferSize 만큼 buffer에 읽어들임.
        audioRecord.read(buffer, 0, bufferSize);

        // arraySize 크기의 double형 배열을 생성하고, 앞의 1/4만 double 형태로 변환함.
        double[] pcmDouble = new double[arraySize];
        // Only the first 256 samples are filled and the rest stay zero, so bufferSize must cover
        // at least 256 samples.
        for(int i = 0; i < pcmDouble.length / 4; i++) pcmDouble[i] = buffer[i] / 32767.0d;

        // double형 배열을 이용하여 autocorrelation 한 결과를 담을 result 배열을 생성
        double[] result = new double[pcmDouble.length];
        // autocorrelation 함수
        for(int i = 0; i < arraySize; i++) {
            double sigma = 0;
            for(int j = 0; j < arraySize - i; j++) sigma += pcmDouble[j] * pcmDouble[j+i];

            // Dividing by the overlap length stops long lags from shrinking just for summing fewer
            // terms.
            sigma /= arraySize - i;
            result[i] = sigma;
        }


        int index = 0;
        int count = 0;
        double resultNum = 0;
        // The gap between the first two points where result changes sign and then rises is taken
        // as the period in samples.
        for(int i = 1; i < result.length - 1; i++) {
            if(result[i-1] * result[i] < 0 && result[i] < result[i+1]) {
                if(count != 0) {
                    // This is cycles per sample, not Hz: a gap of 100 gives 0.01, i.e. 441 Hz at
                    // 44100. It stays 0 when fewer than two such points exist.
                    resultNum = 1.0 / (i - index);
                    break;
                }
                count++;
                index = i;
            }
        }
        return resultNum;
    }
}
