package com.obrolio.myvocaltrainer;

/**
 * callFFT runs in native code (src/main/jni/fft.c, built as libfft), loaded with this class.
 */
public class JNI {

    static {
        System.loadLibrary("fft");
    }


    // fft 함수
    public native void callFFT(double[] data_real, double[] data_img, int n);
}
