/* Speex 类的本地实现：窄带模式，一个编码器和一个解码器，open/close 成对计数 */
#include <jni.h>
#include <speex/speex.h>

static int open_count = 0;
static int frame_size;
static void *enc_state, *dec_state;
static SpeexBits ebits, dbits;

JNIEXPORT jint JNICALL Java_xc_software_zxangle_Speex_Speex_open(JNIEnv *env, jobject obj, jint compression)
{
	int quality = compression;

	if (open_count++ != 0)
		return 0;
	speex_bits_init(&ebits);
	speex_bits_init(&dbits);
	enc_state = speex_encoder_init(&speex_nb_mode);
	dec_state = speex_decoder_init(&speex_nb_mode);
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
	speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &frame_size);
	return 0;
}

JNIEXPORT jint JNICALL Java_xc_software_zxangle_Speex_Speex_getFrameSize(JNIEnv *env, jobject obj)
{
	return frame_size;
}

/* 编码一帧：lin[offset..offset+size)，size 为一帧的样本数；返回写入 encoded 的字节数 */
JNIEXPORT jint JNICALL Java_xc_software_zxangle_Speex_Speex_encode(JNIEnv *env, jobject obj,
		jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	jsize max = (*env)->GetArrayLength(env, encoded);
	spx_int16_t in[size];
	char out[max];
	int n;

	(*env)->GetShortArrayRegion(env, lin, offset, size, in);
	speex_bits_reset(&ebits);
	speex_encode_int(enc_state, in, &ebits);
	n = speex_bits_write(&ebits, out, max);
	(*env)->SetByteArrayRegion(env, encoded, 0, n, (jbyte *) out);
	return n;
}

/* 解码一帧：encoded 的前 size 个字节；返回写入 lin 的样本数 */
JNIEXPORT jint JNICALL Java_xc_software_zxangle_Speex_Speex_decode(JNIEnv *env, jobject obj,
		jbyteArray encoded, jshortArray lin, jint size)
{
	char in[size];
	spx_int16_t out[frame_size];

	(*env)->GetByteArrayRegion(env, encoded, 0, size, (jbyte *) in);
	speex_bits_read_from(&dbits, in, size);
	if (speex_decode_int(dec_state, &dbits, out) != 0)
		return 0;
	(*env)->SetShortArrayRegion(env, lin, 0, frame_size, out);
	return frame_size;
}

JNIEXPORT void JNICALL Java_xc_software_zxangle_Speex_Speex_close(JNIEnv *env, jobject obj)
{
	if (--open_count != 0)
		return;
	speex_bits_destroy(&ebits);
	speex_bits_destroy(&dbits);
	speex_encoder_destroy(enc_state);
	speex_decoder_destroy(dec_state);
}
