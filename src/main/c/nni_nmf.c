/*
 * nni_nmf: native methods of ucd.mlg.clustering.nmf.nni.NativeNMF, the symmetric NMF of
 * SymmetricFactorization (Ding et al. 2005, Algorithm 1) on a kernel K given as a packed upper
 * triangle or as an upper-triangle CSR matrix, both standing for the full symmetric K.
 *
 * Each iteration computes K*H and H*H'*H from the same H, then sets
 * H[i] *= 1 - beta + beta * (K*H)[i] / (H*H'*H)[i], leaving H[i] where (H*H'*H)[i] is 0. On every
 * even iteration H is compared with the last snapshot: it has converged when
 * |H - last|_F / n <= 1e-5, otherwise the snapshot is renewed. The return value is the
 * iteration count as SymmetricFactorization gives it.
 * H (column-major n x l) is updated in place; K is never written to.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include <cblas.h>

#include "ucd_mlg_clustering_nmf_nni_NativeNMF.h"

#define CONVERGENCE_THRESHOLD 1.0e-5
#define CONVERGENCE_CHECK_COUNT 2

/* The kernel: packed upper (irp == NULL) or upper-triangle CSR */
typedef struct {
	int n;
	const double *s;
	const jint *irp, *jcp;
} kernel_t;

/* kh = K*h for an n x l column-major h */
static void mult_kernel(const kernel_t *K, int l, const double *h, double *kh)
{
	int n = K->n, i, j, c, p;
	if (!K->irp) {
		for (c = 0; c < l; c++)
			cblas_dspmv(CblasColMajor, CblasUpper, n, 1.0, K->s, h + (size_t) c * n, 1, 0.0,
					kh + (size_t) c * n, 1);
		return;
	}
	memset(kh, 0, (size_t) n * l * sizeof(double));
	for (i = 0; i < n; i++) {
		for (p = K->irp[i]; p < K->irp[i + 1]; p++) {
			j = K->jcp[p];
			for (c = 0; c < l; c++) {
				kh[i + (size_t) c * n] += K->s[p] * h[j + (size_t) c * n];
				/* an off-diagonal entry stands for (i,j) and (j,i) */
				if (j != i)
					kh[j + (size_t) c * n] += K->s[p] * h[i + (size_t) c * n];
			}
		}
	}
}

/* Runs the updates on h; returns the iteration count, or -1 when work space is short */
static int factor(const kernel_t *K, int l, double *h, int maxIters, double beta)
{
	int n = K->n, iter = -1;
	size_t size = (size_t) n * l, i;
	double *last = malloc(size * sizeof(double) + 1), *kh = malloc(size * sizeof(double) + 1);
	double *hhth = malloc(size * sizeof(double) + 1), *hth = malloc((size_t) l * l * sizeof(double) + 1);

	if (!last || !kh || !hhth || !hth)
		goto done;
	memcpy(last, h, size * sizeof(double));
	for (iter = 1; iter <= maxIters; iter++) {
		mult_kernel(K, l, h, kh);
		/* H*H'*H as H*(H'*H), through an l x l product */
		cblas_dgemm(CblasColMajor, CblasTrans, CblasNoTrans, l, l, n, 1.0, h, n, h, n, 0.0, hth, l);
		cblas_dgemm(CblasColMajor, CblasNoTrans, CblasNoTrans, n, l, l, 1.0, h, n, hth, l, 0.0, hhth, n);
		for (i = 0; i < size; i++)
			if (hhth[i] != 0.0)
				h[i] *= 1.0 - beta + beta * kh[i] / hhth[i];

		if (iter % CONVERGENCE_CHECK_COUNT == 0) {
			double sum = 0.0;
			for (i = 0; i < size; i++)
				sum += (h[i] - last[i]) * (h[i] - last[i]);
			if (sqrt(sum) / n <= CONVERGENCE_THRESHOLD)
				goto done;
			memcpy(last, h, size * sizeof(double));
		}
	}
	iter--;
done:
	free(last);
	free(kh);
	free(hhth);
	free(hth);
	return iter;
}

/* Factors with the caller's H array, releasing K's arrays untouched; throws OutOfMemoryError */
static jint factor_java(JNIEnv *env, kernel_t *K, int l, jdoubleArray u, jint maxIters, jdouble beta)
{
	double *h = (*env)->GetDoubleArrayElements(env, u, NULL);
	int iters = -1;

	if (h) {
		iters = factor(K, l, h, maxIters, beta);
		(*env)->ReleaseDoubleArrayElements(env, u, h, 0);
	}
	if (iters < 0 && !(*env)->ExceptionCheck(env))
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"), "nni_nmf: no memory");
	return iters;
}

JNIEXPORT jint JNICALL Java_ucd_mlg_clustering_nmf_nni_NativeNMF_nmfSymArray(JNIEnv *env, jclass cls, jint n,
		jint l, jdoubleArray s, jdoubleArray u, jint maxIters, jdouble beta)
{
	kernel_t K = { n, NULL, NULL, NULL };
	jint iters = -1;

	if ((K.s = (*env)->GetDoubleArrayElements(env, s, NULL))) {
		iters = factor_java(env, &K, l, u, maxIters, beta);
		(*env)->ReleaseDoubleArrayElements(env, s, (double *) K.s, JNI_ABORT);
	}
	return iters;
}

JNIEXPORT jint JNICALL Java_ucd_mlg_clustering_nmf_nni_NativeNMF_nmfSymSparse(JNIEnv *env, jclass cls, jint n,
		jint l, jdoubleArray s, jintArray irp, jintArray jcp, jdoubleArray u, jint maxIters, jdouble beta)
{
	kernel_t K = { n, NULL, NULL, NULL };
	jint iters = -1;

	K.s = (*env)->GetDoubleArrayElements(env, s, NULL);
	K.irp = (*env)->GetIntArrayElements(env, irp, NULL);
	K.jcp = (*env)->GetIntArrayElements(env, jcp, NULL);
	if (K.s && K.irp && K.jcp)
		iters = factor_java(env, &K, l, u, maxIters, beta);
	if (K.s)
		(*env)->ReleaseDoubleArrayElements(env, s, (double *) K.s, JNI_ABORT);
	if (K.irp)
		(*env)->ReleaseIntArrayElements(env, irp, (jint *) K.irp, JNI_ABORT);
	if (K.jcp)
		(*env)->ReleaseIntArrayElements(env, jcp, (jint *) K.jcp, JNI_ABORT);
	return iters;
}
