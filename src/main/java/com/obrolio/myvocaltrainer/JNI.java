package com.obrolio.myvocaltrainer;

/**
 * callFFT runs in native code; calling it before its library loads throws UnsatisfiedLinkError.
 */
public class JNI {


    // fft 함수
    public native void callFFT(double[] data_real, double[] data_img, int n);
}
