/*
 * sp-processor: the song engine's audio processing (com.midenix.songengine.processor).
 *
 * One set of JNI functions per processor class. Audio is 44.1 kHz; byte buffers hold 16-bit
 * little-endian PCM, float buffers samples in [-1, 1], stereo interleaved. Parameters arrive as
 * the float vectors of AudioProcessorParams:
 *   key 0          volume or level in % (100 = unity)
 *   keys 1..5      EQ bands {fc Hz, gain dB, Q, type 0 peak / 1 low shelf / 2 high shelf, bypass}
 *   filter slots   {order 0..10, 1 high pass / 0 low pass, bypass, fc Hz, Q}: keys 6, 7
 *                  (keys 7, 8 for the music, whose key 6 is the pitch in semitones)
 *   echo           0 level %, 1 delay ms, 2 feedback %
 *   reverb         0 wet level %, 8 pre-delay ms, 9 reverb time (RT60) ms
 *   voice mix      0 dry voice level %, 1 effects level %
 * A bypass value of 1 turns a band or filter off.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SR 44100.0f
#define CH 2
#define PI 3.14159265358979f

/* ---- biquads (RBJ cookbook), transposed direct form II, one state per channel ---- */

enum { PEAK, LOWSHELF, HIGHSHELF, LP2, HP2, LP1, HP1 };

typedef struct {
    float b0, b1, b2, a1, a2;
    float z1[CH], z2[CH];
} Biquad;

static void biquad_design(Biquad *q, int kind, float fc, float gainDb, float Q) {
    float w, cw, sw, A, alpha, b0, b1, b2, a0, a1, a2, k;
    if (fc > SR * 0.45f) fc = SR * 0.45f;
    if (fc < 10) fc = 10;
    w = 2 * PI * fc / SR;
    cw = cosf(w);
    sw = sinf(w);
    A = powf(10, gainDb / 40);
    alpha = sw / (2 * Q);
    switch (kind) {
    case PEAK:
        b0 = 1 + alpha * A; b1 = -2 * cw; b2 = 1 - alpha * A;
        a0 = 1 + alpha / A; a1 = -2 * cw; a2 = 1 - alpha / A;
        break;
    case LOWSHELF:
        k = 2 * sqrtf(A) * alpha;
        b0 = A * ((A + 1) - (A - 1) * cw + k); b1 = 2 * A * ((A - 1) - (A + 1) * cw);
        b2 = A * ((A + 1) - (A - 1) * cw - k);
        a0 = (A + 1) + (A - 1) * cw + k; a1 = -2 * ((A - 1) + (A + 1) * cw);
        a2 = (A + 1) + (A - 1) * cw - k;
        break;
    case HIGHSHELF:
        k = 2 * sqrtf(A) * alpha;
        b0 = A * ((A + 1) + (A - 1) * cw + k); b1 = -2 * A * ((A - 1) + (A + 1) * cw);
        b2 = A * ((A + 1) + (A - 1) * cw - k);
        a0 = (A + 1) - (A - 1) * cw + k; a1 = 2 * ((A - 1) - (A + 1) * cw);
        a2 = (A + 1) - (A - 1) * cw - k;
        break;
    case LP2:
        b0 = (1 - cw) / 2; b1 = 1 - cw; b2 = (1 - cw) / 2;
        a0 = 1 + alpha; a1 = -2 * cw; a2 = 1 - alpha;
        break;
    case HP2:
        b0 = (1 + cw) / 2; b1 = -(1 + cw); b2 = (1 + cw) / 2;
        a0 = 1 + alpha; a1 = -2 * cw; a2 = 1 - alpha;
        break;
    default: /* first order by the bilinear transform */
        k = tanf(w / 2);
        a0 = 1 + k; a1 = k - 1; a2 = 0;
        if (kind == LP1) { b0 = k; b1 = k; } else { b0 = 1; b1 = -1; }
        b2 = 0;
        break;
    }
    q->b0 = b0 / a0; q->b1 = b1 / a0; q->b2 = b2 / a0; q->a1 = a1 / a0; q->a2 = a2 / a0;
}

static float biquad_run(Biquad *q, int c, float x) {
    float y = q->b0 * x + q->z1[c];
    q->z1[c] = q->b1 * x - q->a1 * y + q->z2[c];
    q->z2[c] = q->b2 * x - q->a2 * y;
    return y;
}

/* ---- high/low pass filters: cascades by family and order ---- */

typedef struct {
    int n, on;
    Biquad sec[4];
} Filter;

/* Bessel sections {Q, frequency scale} for orders 2, 4, 6 (-3 dB at fc) */
static const float BESSEL2[][2] = {{0.57735f, 1.27201f}};
static const float BESSEL4[][2] = {{0.52193f, 1.43241f}, {0.80554f, 1.60594f}};
static const float BESSEL6[][2] = {{0.51032f, 1.60653f}, {0.61120f, 1.69186f}, {1.02331f, 1.90782f}};

static void filter_add(Filter *f, int high, int secondOrder, float fc, float Q) {
    int kind = secondOrder ? (high ? HP2 : LP2) : (high ? HP1 : LP1);
    biquad_design(&f->sec[f->n++], kind, fc, 0, Q);
}

/* Butterworth of the given order as sections; Q2 is used for a lone second-order section */
static void filter_butterworth(Filter *f, int high, int order, float fc, float Q2) {
    int k;
    if (order % 2) filter_add(f, high, 0, fc, 0);
    for (k = 1; k <= order / 2; k++) {
        float Q = order == 2 ? Q2 : 1 / (2 * sinf((2 * k - 1) * PI / (2 * order)));
        filter_add(f, high, 1, fc, Q);
    }
}

static void filter_set(Filter *f, const float *v) {
    int order = (int) v[0], high = v[1] == 1, k;
    float fc = v[3], Q = v[4] > 0 ? v[4] : 0.70711f;
    const float (*bessel)[2] = NULL;
    int sections = 0;
    memset(f, 0, sizeof(*f));
    f->on = v[2] == 0;
    switch (order) {
    case 0: filter_butterworth(f, high, 1, fc, Q); break;
    case 1: filter_butterworth(f, high, 2, fc, Q); break;
    case 2: filter_butterworth(f, high, 4, fc, Q); break;
    case 3: filter_butterworth(f, high, 6, fc, Q); break;
    case 4: filter_add(f, high, 0, fc, 0); break;
    case 5: bessel = BESSEL2; sections = 1; break;
    case 6: bessel = BESSEL4; sections = 2; break;
    case 7: bessel = BESSEL6; sections = 3; break;
    /* Linkwitz-Riley: two Butterworth filters of half the order in a row */
    case 8: filter_butterworth(f, high, 1, fc, Q); filter_butterworth(f, high, 1, fc, Q); break;
    case 9: filter_butterworth(f, high, 2, fc, 0.70711f); filter_butterworth(f, high, 2, fc, 0.70711f); break;
    case 10: filter_butterworth(f, high, 3, fc, Q); filter_butterworth(f, high, 3, fc, Q); break;
    default: f->on = 0; break;
    }
    for (k = 0; k < sections; k++) {
        filter_add(f, high, 1, high ? fc / bessel[k][1] : fc * bessel[k][1], bessel[k][0]);
    }
}

static float filter_run(Filter *f, int c, float x) {
    int k;
    if (!f->on) return x;
    for (k = 0; k < f->n; k++) x = biquad_run(&f->sec[k], c, x);
    return x;
}

/* ---- pitch shift: two crossfaded taps sliding through a delay line ---- */

#define PS_WIN 2048
#define PS_LEN 4096

typedef struct {
    float buf[CH][PS_LEN];
    int w[CH];
    float phase[CH];
    float ratio;
} Pitch;

static float pitch_tap(Pitch *p, int c, float delay) {
    float pos = p->w[c] - delay;
    int i;
    float frac;
    while (pos < 0) pos += PS_LEN;
    i = (int) pos;
    frac = pos - i;
    return p->buf[c][i] * (1 - frac) + p->buf[c][(i + 1) % PS_LEN] * frac;
}

static float pitch_run(Pitch *p, int c, float x) {
    float ph, ph2, y, g;
    if (p->ratio == 1) return x;
    p->buf[c][p->w[c]] = x;
    ph = p->phase[c];
    ph2 = ph + 0.5f;
    if (ph2 >= 1) ph2 -= 1;
    g = sinf(PI * ph);
    y = pitch_tap(p, c, 1 + ph * PS_WIN) * g * g;
    g = sinf(PI * ph2);
    y += pitch_tap(p, c, 1 + ph2 * PS_WIN) * g * g;
    /* a shrinking delay reads faster than it writes: the pitch rises */
    ph += (1 - p->ratio) / PS_WIN;
    while (ph >= 1) ph -= 1;
    while (ph < 0) ph += 1;
    p->phase[c] = ph;
    p->w[c] = (p->w[c] + 1) % PS_LEN;
    return y;
}

/* ---- the chain shared by music, voice, output and reverb: gain, EQ, filters, pitch ---- */

typedef struct {
    float gain;
    int eqOn[5];
    Biquad eq[5];
    Filter filter[2];
    int filterKey;
    Pitch *pitch;
    float *last;
    int lastCount, lastCap;
} Chain;

static Chain *chain_new(int filterKey, int withPitch) {
    Chain *c = calloc(1, sizeof(Chain));
    c->gain = 1;
    c->filterKey = filterKey;
    if (withPitch) {
        c->pitch = calloc(1, sizeof(Pitch));
        c->pitch->ratio = 1;
    }
    return c;
}

static void chain_free(Chain *c) {
    if (!c) return;
    free(c->pitch);
    free(c->last);
    free(c);
}

static void chain_param(Chain *c, int key, const float *v, int size) {
    if (key == 0 && size >= 1) {
        c->gain = v[0] / 100;
    } else if (key >= 1 && key <= 5 && size >= 5) {
        int kind = v[3] == 1 ? LOWSHELF : v[3] == 2 ? HIGHSHELF : PEAK;
        c->eqOn[key - 1] = v[4] == 0 && v[2] > 0;
        if (c->eqOn[key - 1]) biquad_design(&c->eq[key - 1], kind, v[0], v[1], v[2]);
    } else if (key >= c->filterKey && key <= c->filterKey + 1 && size >= 5) {
        filter_set(&c->filter[key - c->filterKey], v);
    } else if (key == 6 && c->pitch && size >= 1) {
        c->pitch->ratio = powf(2, v[0] / 12);
    }
}

static float chain_run(Chain *c, int ch, float x) {
    int k;
    x *= c->gain;
    for (k = 0; k < 5; k++) {
        if (c->eqOn[k]) x = biquad_run(&c->eq[k], ch, x);
    }
    if (c->pitch) x = pitch_run(c->pitch, ch, x);
    x = filter_run(&c->filter[0], ch, x);
    return filter_run(&c->filter[1], ch, x);
}

static float pcm_to_float(const jbyte *b, int i) {
    return (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8)) / 32768.0f;
}

static void float_to_pcm(jbyte *b, int i, float x) {
    int s = (int) lrintf(x * 32768);
    if (s > 32767) s = 32767;
    if (s < -32768) s = -32768;
    b[2 * i] = (jbyte) (s & 0xff);
    b[2 * i + 1] = (jbyte) ((s >> 8) & 0xff);
}

/* bytes in, processed floats out (and kept for getBytes); returns the number of samples */
static jint chain_put_bytes(JNIEnv *env, Chain *c, int channels, jbyteArray in, jint len,
                            jfloatArray out, jint outLen) {
    int n = len / 2, i;
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    if (n > c->lastCap) {
        c->last = realloc(c->last, n * sizeof(float));
        c->lastCap = n;
    }
    for (i = 0; i < n; i++) c->last[i] = chain_run(c, i % channels, pcm_to_float(b, i));
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    c->lastCount = n;
    if (out) (*env)->SetFloatArrayRegion(env, out, 0, n < outLen ? n : outLen, c->last);
    return n;
}

static void set_params(JNIEnv *env, jfloatArray vec, jint size, float *v) {
    memset(v, 0, 5 * sizeof(float));
    (*env)->GetFloatArrayRegion(env, vec, 0, size > 5 ? 5 : size, v);
}

#define CHAIN(h) ((Chain *) (intptr_t) (h))

static void chain_change(JNIEnv *env, Chain *c, jint key, jfloatArray vec, jint size) {
    float v[5];
    set_params(env, vec, size, v);
    chain_param(c, key, v, size);
}

/* ---- AudioBgProcessor: the music, stereo ---- */

JNIEXPORT jlong JNICALL Java_com_midenix_songengine_processor_AudioBgProcessor_initBgProcessor(JNIEnv *env, jobject o) {
    return (jlong) (intptr_t) chain_new(7, 1);
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioBgProcessor_putBytes(JNIEnv *env, jobject o, jlong h,
        jbyteArray in, jint len, jfloatArray out, jint outLen) {
    return chain_put_bytes(env, CHAIN(h), 2, in, len, out, outLen);
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioBgProcessor_getBytes(JNIEnv *env, jobject o, jlong h,
        jbyteArray out, jint len) {
    Chain *c = CHAIN(h);
    int n = c->lastCount < len / 2 ? c->lastCount : len / 2, i;
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    for (i = 0; i < n; i++) float_to_pcm(b, i, c->last[i]);
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    return n * 2;
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioBgProcessor_release(JNIEnv *env, jobject o, jlong h) {
    chain_free(CHAIN(h));
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioBgProcessor_changeParams(JNIEnv *env, jobject o, jlong h,
        jint key, jfloatArray vec, jint size) {
    chain_change(env, CHAIN(h), key, vec, size);
}

/* ---- AudioMicProcessor: the voice, mono ---- */

JNIEXPORT jlong JNICALL Java_com_midenix_songengine_processor_AudioMicProcessor_initMicProcessor(JNIEnv *env, jobject o) {
    return (jlong) (intptr_t) chain_new(6, 0);
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioMicProcessor_putBytes(JNIEnv *env, jobject o, jlong h,
        jbyteArray in, jint len, jfloatArray out, jint outLen) {
    return chain_put_bytes(env, CHAIN(h), 1, in, len, out, outLen);
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioMicProcessor_release(JNIEnv *env, jobject o, jlong h) {
    chain_free(CHAIN(h));
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioMicProcessor_changeParams(JNIEnv *env, jobject o, jlong h,
        jint key, jfloatArray vec, jint size) {
    chain_change(env, CHAIN(h), key, vec, size);
}

/* ---- AudioEchoProcessor: mono voice in, stereo echo out ---- */

#define ECHO_LEN 88200

typedef struct {
    float level, feedback;
    int delay, w;
    float buf[ECHO_LEN];
} Echo;

JNIEXPORT jlong JNICALL Java_com_midenix_songengine_processor_AudioEchoProcessor_initEchoProcessor(JNIEnv *env, jobject o) {
    Echo *e = calloc(1, sizeof(Echo));
    e->delay = 1;
    return (jlong) (intptr_t) e;
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioEchoProcessor_putBytes(JNIEnv *env, jobject o, jlong h,
        jfloatArray in, jint n, jfloatArray out, jint outLen) {
    Echo *e = (Echo *) (intptr_t) h;
    float *x = (*env)->GetFloatArrayElements(env, in, NULL);
    float *y = (*env)->GetFloatArrayElements(env, out, NULL);
    int i;
    for (i = 0; i < n && 2 * i + 1 < outLen; i++) {
        float d = e->buf[(e->w - e->delay + ECHO_LEN) % ECHO_LEN];
        e->buf[e->w] = x[i] + e->feedback * d;
        e->w = (e->w + 1) % ECHO_LEN;
        y[2 * i] = y[2 * i + 1] = e->level * d;
    }
    (*env)->ReleaseFloatArrayElements(env, in, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, out, y, 0);
    return 2 * i;
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioEchoProcessor_release(JNIEnv *env, jobject o, jlong h) {
    free((Echo *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioEchoProcessor_changeParams(JNIEnv *env, jobject o, jlong h,
        jint key, jfloatArray vec, jint size) {
    Echo *e = (Echo *) (intptr_t) h;
    float v[5];
    set_params(env, vec, size, v);
    if (key == 0) e->level = v[0] / 100;
    if (key == 1) {
        e->delay = (int) (v[0] * SR / 1000);
        if (e->delay < 1) e->delay = 1;
        if (e->delay > ECHO_LEN - 1) e->delay = ECHO_LEN - 1;
    }
    if (key == 2) e->feedback = v[0] < 0 ? 0 : v[0] > 95 ? 0.95f : v[0] / 100;
}

/* ---- AudioReverbProcessor: mono voice in, stereo wet reverb out (comb and all-pass filters) ---- */

#define COMBS 4
#define ALLPASSES 2
#define SPREAD 23
#define PRE_LEN 22050

static const int COMB_DELAYS[COMBS] = {1116, 1188, 1277, 1356};
static const int ALLPASS_DELAYS[ALLPASSES] = {556, 441};

typedef struct {
    float comb[CH][COMBS][1400];
    float combStore[CH][COMBS];
    int combPos[CH][COMBS];
    float allpass[CH][ALLPASSES][600];
    int allpassPos[CH][ALLPASSES];
    float pre[PRE_LEN];
    int preW, preDelay;
    float feedback[COMBS];
    Chain *wet;
} Reverb;

static void reverb_time(Reverb *r, float rt60ms) {
    int k;
    for (k = 0; k < COMBS; k++) {
        float seconds = COMB_DELAYS[k] / SR;
        r->feedback[k] = rt60ms > 0 ? powf(10, -3 * seconds / (rt60ms / 1000)) : 0;
    }
}

JNIEXPORT jlong JNICALL Java_com_midenix_songengine_processor_AudioReverbProcessor_initReverbProcessor(JNIEnv *env, jobject o) {
    Reverb *r = calloc(1, sizeof(Reverb));
    r->wet = chain_new(6, 0);
    r->preDelay = 1;
    reverb_time(r, 350);
    return (jlong) (intptr_t) r;
}

static float reverb_channel(Reverb *r, int c, float x) {
    float y = 0;
    int k, len;
    for (k = 0; k < COMBS; k++) {
        float *line = r->comb[c][k];
        float out;
        len = COMB_DELAYS[k] + c * SPREAD;
        out = line[r->combPos[c][k]];
        /* a little damping in the loop dulls the tail as it decays */
        r->combStore[c][k] = out * 0.8f + r->combStore[c][k] * 0.2f;
        line[r->combPos[c][k]] = x + r->combStore[c][k] * r->feedback[k];
        r->combPos[c][k] = (r->combPos[c][k] + 1) % len;
        y += out;
    }
    y /= COMBS;
    for (k = 0; k < ALLPASSES; k++) {
        float *line = r->allpass[c][k];
        float buffered;
        len = ALLPASS_DELAYS[k] + c * SPREAD;
        buffered = line[r->allpassPos[c][k]];
        line[r->allpassPos[c][k]] = y + buffered * 0.5f;
        y = buffered - y;
        r->allpassPos[c][k] = (r->allpassPos[c][k] + 1) % len;
    }
    return y;
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioReverbProcessor_putBytes(JNIEnv *env, jobject o, jlong h,
        jfloatArray in, jint n, jfloatArray out, jint outLen) {
    Reverb *r = (Reverb *) (intptr_t) h;
    float *x = (*env)->GetFloatArrayElements(env, in, NULL);
    float *y = (*env)->GetFloatArrayElements(env, out, NULL);
    int i, c;
    for (i = 0; i < n && 2 * i + 1 < outLen; i++) {
        float d = r->pre[(r->preW - r->preDelay + PRE_LEN) % PRE_LEN];
        r->pre[r->preW] = x[i];
        r->preW = (r->preW + 1) % PRE_LEN;
        for (c = 0; c < CH; c++) y[2 * i + c] = chain_run(r->wet, c, reverb_channel(r, c, d));
    }
    (*env)->ReleaseFloatArrayElements(env, in, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, out, y, 0);
    return 2 * i;
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioReverbProcessor_release(JNIEnv *env, jobject o, jlong h) {
    Reverb *r = (Reverb *) (intptr_t) h;
    chain_free(r->wet);
    free(r);
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioReverbProcessor_changeParams(JNIEnv *env, jobject o, jlong h,
        jint key, jfloatArray vec, jint size) {
    Reverb *r = (Reverb *) (intptr_t) h;
    float v[5];
    set_params(env, vec, size, v);
    if (key == 8) {
        r->preDelay = (int) (v[0] * SR / 1000);
        if (r->preDelay < 1) r->preDelay = 1;
        if (r->preDelay > PRE_LEN - 1) r->preDelay = PRE_LEN - 1;
    } else if (key == 9) {
        reverb_time(r, v[0]);
    } else {
        chain_param(r->wet, key, v, size);
    }
}

/* ---- AudioVolMixProcessor: dry voice (mono) + reverb already in io + echo, all stereo out ---- */

typedef struct {
    float dry, effects;
} VolMix;

JNIEXPORT jlong JNICALL Java_com_midenix_songengine_processor_AudioVolMixProcessor_initAudioVolMixProcessor(JNIEnv *env, jobject o) {
    VolMix *m = calloc(1, sizeof(VolMix));
    m->dry = m->effects = 1;
    return (jlong) (intptr_t) m;
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioVolMixProcessor_putBytes(JNIEnv *env, jobject o, jlong h,
        jfloatArray dryIn, jint n, jfloatArray io, jint ioLen, jfloatArray echoIn, jint echoLen) {
    VolMix *m = (VolMix *) (intptr_t) h;
    float *dry = (*env)->GetFloatArrayElements(env, dryIn, NULL);
    float *y = (*env)->GetFloatArrayElements(env, io, NULL);
    float *echo = (*env)->GetFloatArrayElements(env, echoIn, NULL);
    int i;
    for (i = 0; i < 2 * n && i < ioLen; i++) {
        float fx = y[i] + (i < echoLen ? echo[i] : 0);
        y[i] = m->dry * dry[i / 2] + m->effects * fx;
    }
    (*env)->ReleaseFloatArrayElements(env, dryIn, dry, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, echoIn, echo, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, io, y, 0);
    return i;
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioVolMixProcessor_release(JNIEnv *env, jobject o, jlong h) {
    free((VolMix *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioVolMixProcessor_changeParams(JNIEnv *env, jobject o, jlong h,
        jint key, jfloatArray vec, jint size) {
    VolMix *m = (VolMix *) (intptr_t) h;
    float v[5];
    set_params(env, vec, size, v);
    if (key == 0) m->dry = v[0] / 100;
    if (key == 1) m->effects = v[0] / 100;
}

/* ---- AudioOutProcessor: music + voice (both stereo floats) through the output chain to PCM ---- */

JNIEXPORT jlong JNICALL Java_com_midenix_songengine_processor_AudioOutProcessor_initOutProcessor(JNIEnv *env, jobject o) {
    return (jlong) (intptr_t) chain_new(6, 0);
}

JNIEXPORT jint JNICALL Java_com_midenix_songengine_processor_AudioOutProcessor_putBytes(JNIEnv *env, jobject o, jlong h,
        jfloatArray musicIn, jint m, jfloatArray voiceIn, jint v, jbyteArray out, jint outLen) {
    Chain *c = CHAIN(h);
    float *music = (*env)->GetFloatArrayElements(env, musicIn, NULL);
    float *voice = (*env)->GetFloatArrayElements(env, voiceIn, NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, out, NULL);
    int i;
    for (i = 0; i < m && 2 * i + 1 < outLen; i++) {
        float_to_pcm(b, i, chain_run(c, i % 2, music[i] + (i < v ? voice[i] : 0)));
    }
    (*env)->ReleaseFloatArrayElements(env, musicIn, music, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, voiceIn, voice, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    return 2 * i;
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioOutProcessor_release(JNIEnv *env, jobject o, jlong h) {
    chain_free(CHAIN(h));
}

JNIEXPORT void JNICALL Java_com_midenix_songengine_processor_AudioOutProcessor_changeParams(JNIEnv *env, jobject o, jlong h,
        jint key, jfloatArray vec, jint size) {
    /* key 8 is taken and has no stage of its own */
    chain_change(env, CHAIN(h), key, vec, size);
}
