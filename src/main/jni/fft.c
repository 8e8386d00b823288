/*
 * Native side of com.obrolio.myvocaltrainer.JNI.callFFT: an n-point radix-2 FFT (n a power of
 * two) of data_real + i * data_img. Each bin's magnitude is stored in data_img; data_real is left
 * as it was.
 */
#include <jni.h>
#include <math.h>

JNIEXPORT void JNICALL
Java_com_obrolio_myvocaltrainer_JNI_callFFT(JNIEnv *env, jobject thiz,
                                            jdoubleArray data_real, jdoubleArray data_img, jint n)
{
    jdouble *re = (*env)->GetDoubleArrayElements(env, data_real, NULL);
    jdouble *im = (*env)->GetDoubleArrayElements(env, data_img, NULL);
    int i, j, k, len;

    /* bit-reversal permutation */
    for (i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1)
            j ^= bit;
        j ^= bit;
        if (i < j) {
            double t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }

    /* butterflies */
    for (len = 2; len <= n; len <<= 1) {
        double angle = -2.0 * M_PI / len;
        for (i = 0; i < n; i += len) {
            for (k = 0; k < len / 2; k++) {
                double wr = cos(angle * k), wi = sin(angle * k);
                int a = i + k, b = i + k + len / 2;
                double xr = re[b] * wr - im[b] * wi;
                double xi = re[b] * wi + im[b] * wr;
                re[b] = re[a] - xr; im[b] = im[a] - xi;
                re[a] += xr;        im[a] += xi;
            }
        }
    }

    for (k = 0; k < n; k++)
        im[k] = sqrt(re[k] * re[k] + im[k] * im[k]);

    (*env)->ReleaseDoubleArrayElements(env, data_real, re, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, data_img, im, 0);
}
