/*
 * Effector: native filters and scaler behind jp.brilavia.toycam.util.NdkFilterWrapper.
 * Pixels are 4 bytes (Bitmap.copyPixelsToBuffer of ARGB_8888, premultiplied alpha), alpha last:
 * R,G,B,A on Android, B,G,R,A in host builds of Skia such as Robolectric's native graphics; the
 * order is asked of the platform's Bitmap once (find_byte_order).
 * filter() returns 0 when the result is left in src, 1 when it is written to dst.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

enum { WHITE, SEPIA, MONOCHROME, HDR, PAINT, PENCIL };
enum { G = 1 };
static int R = -1, B;

/* paints a 1x1 ARGB_8888 Bitmap red and sees where copyPixelsToBuffer puts the red byte */
static void find_byte_order(JNIEnv *env)
{
	jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
	jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jclass buffer = (*env)->FindClass(env, "java/nio/ByteBuffer");
	jobject argb = (*env)->GetStaticObjectField(env, config,
			(*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jobject red = (*env)->CallStaticObjectMethod(env, bitmap, (*env)->GetStaticMethodID(env, bitmap,
			"createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), 1, 1, argb);
	jbyteArray px = (*env)->NewByteArray(env, 4);
	jbyte p[4];
	(*env)->CallVoidMethod(env, red, (*env)->GetMethodID(env, bitmap, "eraseColor", "(I)V"), (jint) 0xffff0000);
	(*env)->CallVoidMethod(env, red, (*env)->GetMethodID(env, bitmap, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"),
			(*env)->CallStaticObjectMethod(env, buffer,
					(*env)->GetStaticMethodID(env, buffer, "wrap", "([B)Ljava/nio/ByteBuffer;"), px));
	(*env)->GetByteArrayRegion(env, px, 0, 4, p);
	B = p[0] ? 2 : 0;
	R = 2 - B;
}

static unsigned char clamp(int v, int max)
{
	return (unsigned char) (v < 0 ? 0 : v > max ? max : v);
}

static int luma(const unsigned char *p)
{
	return (p[R] * 77 + p[G] * 150 + p[B] * 29) >> 8;
}

/* box blur of radius r, channel by channel (alpha kept), from src into out */
static void box_blur(const unsigned char *src, unsigned char *out, int w, int h, int r)
{
	int *tmp = malloc(sizeof(int) * w * h * 3);
	int x, y, c, k;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			for (c = 0; c < 3; c++) {
				int sum = 0, n = 0;
				for (k = x - r; k <= x + r; k++)
					if (k >= 0 && k < w) { sum += src[(y * w + k) * 4 + c]; n++; }
				tmp[(y * w + x) * 3 + c] = sum / n;
			}
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			for (c = 0; c < 3; c++) {
				int sum = 0, n = 0;
				for (k = y - r; k <= y + r; k++)
					if (k >= 0 && k < h) { sum += tmp[(k * w + x) * 3 + c]; n++; }
				out[(y * w + x) * 4 + c] = (unsigned char) (sum / n);
			}
			out[(y * w + x) * 4 + 3] = src[(y * w + x) * 4 + 3];
		}
	free(tmp);
}

/* soft high-key look: every channel moves 40% of the way to white */
static void white(unsigned char *p, int n)
{
	int i, c;
	for (i = 0; i < n; i++, p += 4)
		for (c = 0; c < 3; c++)
			p[c] = clamp(p[3] - (p[3] - p[c]) * 6 / 10, p[3]);
}

static void sepia(unsigned char *p, int n)
{
	int i;
	for (i = 0; i < n; i++, p += 4) {
		int r = p[R], g = p[G], b = p[B];
		p[R] = clamp((r * 393 + g * 769 + b * 189) / 1000, p[3]);
		p[G] = clamp((r * 349 + g * 686 + b * 168) / 1000, p[3]);
		p[B] = clamp((r * 272 + g * 534 + b * 131) / 1000, p[3]);
	}
}

static void monochrome(unsigned char *p, int n)
{
	int i;
	for (i = 0; i < n; i++, p += 4)
		p[0] = p[1] = p[2] = (unsigned char) luma(p);
}

/* local contrast boost: pixel + 1.5 * (pixel - blurred surroundings) */
static void hdr(const unsigned char *src, unsigned char *dst, int w, int h)
{
	int i, c, n = w * h;
	box_blur(src, dst, w, h, 6);
	for (i = 0; i < n * 4; i += 4)
		for (c = 0; c < 3; c++)
			dst[i + c] = clamp(src[i + c] + (src[i + c] - dst[i + c]) * 3 / 2, src[i + 3]);
}

/* flat painted look: smoothed, then posterized to 6 levels per channel */
static void paint(const unsigned char *src, unsigned char *dst, int w, int h)
{
	int i, c, n = w * h;
	box_blur(src, dst, w, h, 2);
	for (i = 0; i < n * 4; i += 4)
		for (c = 0; c < 3; c++)
			dst[i + c] = clamp((dst[i + c] * 6 / 256) * 255 / 5, src[i + 3]);
}

/* pencil sketch: white paper, dark strokes where the brightness changes (Sobel) */
static void pencil(const unsigned char *src, unsigned char *dst, int w, int h)
{
	int x, y;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int xs[3], ys[3], l[3][3], i, j, gx, gy, v;
			unsigned char *q = dst + (y * w + x) * 4;
			for (i = 0; i < 3; i++) {
				xs[i] = x + i - 1 < 0 ? 0 : x + i - 1 >= w ? w - 1 : x + i - 1;
				ys[i] = y + i - 1 < 0 ? 0 : y + i - 1 >= h ? h - 1 : y + i - 1;
			}
			for (j = 0; j < 3; j++)
				for (i = 0; i < 3; i++)
					l[j][i] = luma(src + (ys[j] * w + xs[i]) * 4);
			gx = l[0][2] + 2 * l[1][2] + l[2][2] - l[0][0] - 2 * l[1][0] - l[2][0];
			gy = l[2][0] + 2 * l[2][1] + l[2][2] - l[0][0] - 2 * l[0][1] - l[0][2];
			v = 255 - (abs(gx) + abs(gy)) / 2;
			q[3] = src[(y * w + x) * 4 + 3];
			q[0] = q[1] = q[2] = clamp(v * q[3] / 255, q[3]);
		}
}

JNIEXPORT jint JNICALL Java_jp_brilavia_toycam_util_NdkFilterWrapper_filter(
		JNIEnv *env, jclass clazz, jbyteArray jsrc, jbyteArray jdst, jint width, jint height, jint filterIdx)
{
	unsigned char *src, *dst;
	int n = width * height, result = 0;

	if (R < 0)
		find_byte_order(env);
	src = (unsigned char *) (*env)->GetByteArrayElements(env, jsrc, NULL);
	dst = (unsigned char *) (*env)->GetByteArrayElements(env, jdst, NULL);

	switch (filterIdx) {
	case WHITE: white(src, n); break;
	case SEPIA: sepia(src, n); break;
	case MONOCHROME: monochrome(src, n); break;
	case HDR: hdr(src, dst, width, height); result = 1; break;
	case PAINT: paint(src, dst, width, height); result = 1; break;
	case PENCIL: pencil(src, dst, width, height); result = 1; break;
	}
	(*env)->ReleaseByteArrayElements(env, jsrc, (jbyte *) src, result == 0 ? 0 : JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, jdst, (jbyte *) dst, result == 1 ? 0 : JNI_ABORT);
	return result;
}

/* square srcSize x srcSize RGBA image resampled to dstSize x dstSize, bilinear */
JNIEXPORT void JNICALL Java_jp_brilavia_toycam_util_NdkFilterWrapper_bilinear(
		JNIEnv *env, jclass clazz, jbyteArray jsrc, jbyteArray jdst, jint srcSize, jint dstSize)
{
	unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, jsrc, NULL);
	unsigned char *dst = (unsigned char *) (*env)->GetByteArrayElements(env, jdst, NULL);
	int x, y, c;
	/* source position of each destination pixel centre, in 1/256 pixel */
	long scale = dstSize > 0 ? ((long) srcSize << 8) / dstSize : 0;

	for (y = 0; y < dstSize; y++) {
		long sy = (y * scale) + scale / 2 - 128;
		int y0, y1, fy;
		if (sy < 0) sy = 0;
		y0 = (int) (sy >> 8); fy = (int) (sy & 255);
		if (y0 >= srcSize - 1) { y0 = srcSize - 1; fy = 0; }
		y1 = y0 + 1 < srcSize ? y0 + 1 : y0;
		for (x = 0; x < dstSize; x++) {
			long sx = (x * scale) + scale / 2 - 128;
			int x0, x1, fx;
			if (sx < 0) sx = 0;
			x0 = (int) (sx >> 8); fx = (int) (sx & 255);
			if (x0 >= srcSize - 1) { x0 = srcSize - 1; fx = 0; }
			x1 = x0 + 1 < srcSize ? x0 + 1 : x0;
			for (c = 0; c < 4; c++) {
				int p00 = src[((long) y0 * srcSize + x0) * 4 + c], p01 = src[((long) y0 * srcSize + x1) * 4 + c];
				int p10 = src[((long) y1 * srcSize + x0) * 4 + c], p11 = src[((long) y1 * srcSize + x1) * 4 + c];
				int top = p00 * (256 - fx) + p01 * fx, bottom = p10 * (256 - fx) + p11 * fx;
				dst[((long) y * dstSize + x) * 4 + c] = (unsigned char) ((top * (256 - fy) + bottom * fy) >> 16);
			}
		}
	}
	(*env)->ReleaseByteArrayElements(env, jsrc, (jbyte *) src, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, jdst, (jbyte *) dst, 0);
}
