/*
 * nni_arpack: native methods of ucd.mlg.matrix.nni.NativeARPACK on ARPACK's symmetric driver
 * (dsaupd/dseupd), with the settings of JavaARPACK: bmat "I", mode 1, exact shifts, at most 1000
 * iterations, tol 0, ARPACK's random start vector, ncv = min(4k, n), lworkl = ncv*(ncv+8).
 *
 * Values come back in descending order, as JavaARPACK gives them, and column c of each vector
 * block belongs to value c. The return value is 0 on success, dsaupd's info when it is nonzero,
 * dseupd's info minus 1000, or one of the codes below for failures only this side can have.
 * Input arrays are never written to; outputs are only written on success.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include <arpack.h>
#include <cblas.h>

#include "ucd_mlg_matrix_nni_NativeARPACK.h"

#define ERR_MATRIX_TYPE (-2001)	/* matrixType is neither dense nor packed upper */
#define ERR_NO_MEMORY (-2002)	/* a work array or a Java array could not be had */

#define MATRIX_TYPE_DENSE 0
#define MATRIX_TYPE_UPSYMM 1
#define MATRIX_TYPE_COMPROW 2	/* used only on this side */

/* ARPACK keeps state in Fortran SAVE variables (the random seed among them): one call at a time */
static pthread_mutex_t arpack_lock = PTHREAD_MUTEX_INITIALIZER;

/* A rows x cols matrix: dense column-major, packed upper (square) or full CSR */
typedef struct {
	int type;
	int rows, cols;
	const double *data;
	const jint *rowPtr, *colIdx;
} matrix_t;

/* y = A*x, y of length rows, x of length cols */
static void mult(const matrix_t *A, const double *x, double *y)
{
	int i, p;
	switch (A->type) {
	case MATRIX_TYPE_DENSE:
		cblas_dgemv(CblasColMajor, CblasNoTrans, A->rows, A->cols, 1.0, A->data, A->rows, x, 1, 0.0, y, 1);
		break;
	case MATRIX_TYPE_UPSYMM:
		cblas_dspmv(CblasColMajor, CblasUpper, A->rows, 1.0, A->data, x, 1, 0.0, y, 1);
		break;
	default:
		for (i = 0; i < A->rows; i++) {
			double s = 0.0;
			for (p = A->rowPtr[i]; p < A->rowPtr[i + 1]; p++)
				s += A->data[p] * x[A->colIdx[p]];
			y[i] = s;
		}
	}
}

/* y = A'*x, y of length cols, x of length rows (dense or CSR only) */
static void mult_transpose(const matrix_t *A, const double *x, double *y)
{
	int i, p;
	if (A->type == MATRIX_TYPE_DENSE) {
		cblas_dgemv(CblasColMajor, CblasTrans, A->rows, A->cols, 1.0, A->data, A->rows, x, 1, 0.0, y, 1);
		return;
	}
	memset(y, 0, A->cols * sizeof(double));
	for (i = 0; i < A->rows; i++)
		for (p = A->rowPtr[i]; p < A->rowPtr[i + 1]; p++)
			y[A->colIdx[p]] += A->data[p] * x[i];
}

static double *alloc_doubles(size_t count)
{
	return calloc(count > 0 ? count : 1, sizeof(double));
}

/*
 * Finds nev eigenpairs of the operator of size n: A itself (EVD), or A'A padded with zeros up to
 * n = rows (SVD, ax holds rows values), as JavaARPACK does. On success d holds the values in
 * ascending order and v the matching vectors, n values each.
 */
static int run_arpack(const matrix_t *A, int svd, int n, int nev, const char *which, double *d, double *v,
		int ncv, double *ax)
{
	int lworkl = ncv * (ncv + 8);
	double *workl = alloc_doubles(lworkl), *workd = alloc_doubles(3 * (size_t) n);
	double *resid = alloc_doubles(n);
	a_int *select = calloc(ncv > 0 ? ncv : 1, sizeof(a_int));
	a_int iparam[11] = {0}, ipntr[14] = {0};
	a_int ido = 0, info = 0, ierr = 0;
	int rc = ERR_NO_MEMORY;

	if (workl && workd && resid && select) {
		iparam[0] = 1;		/* exact shifts */
		iparam[2] = 1000;	/* maximum iterations */
		iparam[6] = 1;		/* mode 1: y = A*x */
		pthread_mutex_lock(&arpack_lock);
		do {
			dsaupd_c(&ido, "I", n, which, nev, 0.0, resid, ncv, v, n, iparam, ipntr, workd, workl, lworkl,
					&info);
			if (ido == -1 || ido == 1) {
				double *x = workd + ipntr[0] - 1, *y = workd + ipntr[1] - 1;
				if (svd) {
					mult(A, x, ax);
					mult_transpose(A, ax, y);
					memset(y + A->cols, 0, (n - A->cols) * sizeof(double));
				} else {
					mult(A, x, y);
				}
			}
		} while (ido == -1 || ido == 1);
		if (info != 0) {
			rc = info;
		} else {
			dseupd_c(1, "A", select, d, v, n, 0.0, "I", n, which, nev, 0.0, resid, ncv, v, n, iparam, ipntr,
					workd, workl, lworkl, &ierr);
			rc = ierr != 0 ? ierr - 1000 : 0;
		}
		pthread_mutex_unlock(&arpack_lock);
	}
	free(workl);
	free(workd);
	free(resid);
	free(select);
	return rc;
}

/* Truncated EVD of a square A; eval gets k values, evec n*k values (column c for value c) */
static int factor_evd(JNIEnv *env, const matrix_t *A, jint k, jboolean largest, jdoubleArray eval,
		jdoubleArray evec)
{
	int n = A->rows, ncv = 4 * k < n ? 4 * k : n, c, rc = ERR_NO_MEMORY;
	double *d = alloc_doubles(ncv), *v = alloc_doubles((size_t) n * ncv);
	double *vals = alloc_doubles(k), *vecs = alloc_doubles((size_t) n * k);

	if (d && v && vals && vecs) {
		rc = run_arpack(A, 0, n, k, largest ? "LA" : "SA", d, v, ncv, NULL);
		if (rc == 0) {
			for (c = 0; c < k; c++) {
				vals[c] = d[k - 1 - c];
				memcpy(vecs + (size_t) c * n, v + (size_t) (k - 1 - c) * n, n * sizeof(double));
			}
			(*env)->SetDoubleArrayRegion(env, eval, 0, k, vals);
			(*env)->SetDoubleArrayRegion(env, evec, 0, n * k, vecs);
		}
	}
	free(d);
	free(v);
	free(vals);
	free(vecs);
	return rc;
}

/*
 * Truncated SVD of A (rows >= cols) through the k largest eigenpairs of A'A: s = sqrt(value),
 * V = eigenvector, U = A*v / |A*v| (left at zero when A*v is zero).
 */
static int factor_svd(JNIEnv *env, const matrix_t *A, jint k, jdoubleArray s, jdoubleArray U, jdoubleArray V)
{
	int rows = A->rows, cols = A->cols, n = rows > cols ? rows : cols;
	int ncv = 4 * k < n ? 4 * k : n, c, j, rc = ERR_NO_MEMORY;
	double *d = alloc_doubles(ncv), *v = alloc_doubles((size_t) n * ncv), *ax = alloc_doubles(n);
	double *sv = alloc_doubles(k), *us = alloc_doubles((size_t) rows * k), *vs = alloc_doubles((size_t) cols * k);

	if (d && v && ax && sv && us && vs) {
		rc = run_arpack(A, 1, n, k, "LA", d, v, ncv, ax);
		if (rc == 0) {
			for (c = 0; c < k; c++) {
				double *vc = v + (size_t) (k - 1 - c) * n, *uc = us + (size_t) c * rows, norm;
				sv[c] = sqrt(d[k - 1 - c]);
				memcpy(vs + (size_t) c * cols, vc, cols * sizeof(double));
				mult(A, vc, uc);
				norm = cblas_dnrm2(rows, uc, 1);
				for (j = 0; j < rows; j++)
					uc[j] = norm != 0.0 ? uc[j] / norm : 0.0;
			}
			(*env)->SetDoubleArrayRegion(env, s, 0, k, sv);
			(*env)->SetDoubleArrayRegion(env, U, 0, rows * k, us);
			(*env)->SetDoubleArrayRegion(env, V, 0, cols * k, vs);
		}
	}
	free(d);
	free(v);
	free(ax);
	free(sv);
	free(us);
	free(vs);
	return rc;
}

/* Runs an EVD (svd == 0) or SVD on a CSR matrix whose arrays belong to the caller */
static int factor_comprow(JNIEnv *env, int svd, jint k, jboolean largest, int rows, int cols, jdoubleArray vals,
		jdoubleArray out1, jdoubleArray out2, jdoubleArray data, jintArray rowPtr, jintArray colIdx)
{
	matrix_t A = { MATRIX_TYPE_COMPROW, rows, cols, NULL, NULL, NULL };
	double *a = (*env)->GetDoubleArrayElements(env, data, NULL);
	jint *p = (*env)->GetIntArrayElements(env, rowPtr, NULL), *q = (*env)->GetIntArrayElements(env, colIdx, NULL);
	int rc = ERR_NO_MEMORY;

	if (a && p && q) {
		A.data = a;
		A.rowPtr = p;
		A.colIdx = q;
		rc = svd ? factor_svd(env, &A, k, vals, out1, out2) : factor_evd(env, &A, k, largest, vals, out1);
	}
	if (a)
		(*env)->ReleaseDoubleArrayElements(env, data, a, JNI_ABORT);
	if (p)
		(*env)->ReleaseIntArrayElements(env, rowPtr, p, JNI_ABORT);
	if (q)
		(*env)->ReleaseIntArrayElements(env, colIdx, q, JNI_ABORT);
	return rc;
}

/* Runs an EVD (svd == 0) or SVD on a dense or packed array that belongs to the caller */
static int factor_array(JNIEnv *env, int svd, int type, jint k, jboolean largest, int rows, int cols,
		jdoubleArray vals, jdoubleArray out1, jdoubleArray out2, jdoubleArray matrix)
{
	matrix_t A = { type, rows, cols, NULL, NULL, NULL };
	double *a;
	int rc;

	if (type != MATRIX_TYPE_DENSE && type != MATRIX_TYPE_UPSYMM)
		return ERR_MATRIX_TYPE;
	if (!(a = (*env)->GetDoubleArrayElements(env, matrix, NULL)))
		return ERR_NO_MEMORY;
	A.data = a;
	rc = svd ? factor_svd(env, &A, k, vals, out1, out2) : factor_evd(env, &A, k, largest, vals, out1);
	(*env)->ReleaseDoubleArrayElements(env, matrix, a, JNI_ABORT);
	return rc;
}

JNIEXPORT jint JNICALL Java_ucd_mlg_matrix_nni_NativeARPACK_factorArrayEVD(JNIEnv *env, jclass cls,
		jint matrixType, jint k, jboolean largest, jint n, jdoubleArray eval, jdoubleArray evec,
		jdoubleArray matrix)
{
	return factor_array(env, 0, matrixType, k, largest, n, n, eval, evec, NULL, matrix);
}

JNIEXPORT jint JNICALL Java_ucd_mlg_matrix_nni_NativeARPACK_factorCompRowEVD(JNIEnv *env, jclass cls, jint k,
		jboolean largest, jint n, jdoubleArray eval, jdoubleArray evec, jdoubleArray data,
		jintArray rowPointers, jintArray columnIndices)
{
	return factor_comprow(env, 0, k, largest, n, n, eval, evec, NULL, data, rowPointers, columnIndices);
}

JNIEXPORT jint JNICALL Java_ucd_mlg_matrix_nni_NativeARPACK_factorDenseSVD(JNIEnv *env, jclass cls, jint k,
		jint rows, jint cols, jdoubleArray s, jdoubleArray U, jdoubleArray V, jdoubleArray data)
{
	return factor_array(env, 1, MATRIX_TYPE_DENSE, k, JNI_TRUE, rows, cols, s, U, V, data);
}

JNIEXPORT jint JNICALL Java_ucd_mlg_matrix_nni_NativeARPACK_factorCompRowSVD(JNIEnv *env, jclass cls, jint k,
		jint rows, jint cols, jdoubleArray s, jdoubleArray U, jdoubleArray V, jdoubleArray data,
		jintArray rowPointers, jintArray columnIndices)
{
	return factor_comprow(env, 1, k, JNI_TRUE, rows, cols, s, U, V, data, rowPointers, columnIndices);
}
