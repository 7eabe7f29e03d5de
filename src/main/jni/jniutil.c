/*
 * JniUtil: the native side of com.taltetro.cloud.pos.util.CloudUtil.
 * It keeps the session state the setters give (shakehands, tenant code, user key, check code,
 * branch and operator codes, user data) for the whole process and computes what the getters return.
 * Encodings shared with the app server (stubs/com/taltetro/stub/StubServer.java):
 *   Encrypt(s)    = Base64(s)
 *   UsrEncrypt(s) = Base64(UserKey + "\t" + s)
 *   Shakehands    = Base64(TenantCode + "\t" + token + "\t" + edition)
 *   SessionKey    = the check code (LoginCode) once set, else the shakehands token.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_taltetro_cloud_pos_util_CloudUtil_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *token, *tenant_code, *user_key, *check_code, *branch_code, *operator_code;
static int edition;

#define MAX_DATA 64
static char *data_tag[MAX_DATA], *data_val[MAX_DATA];

static void set(char **slot, const char *v) {
    free(*slot);
    *slot = v ? strdup(v) : NULL;
}

static const char *or_empty(const char *s) { return s ? s : ""; }

/* ---- Base64 ---- */
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *b64_encode(const unsigned char *in, size_t n) {
    char *out = malloc((n + 2) / 3 * 4 + 1), *p = out;
    size_t i;
    for (i = 0; i + 2 < n; i += 3) {
        *p++ = B64[in[i] >> 2];
        *p++ = B64[((in[i] & 3) << 4) | (in[i + 1] >> 4)];
        *p++ = B64[((in[i + 1] & 15) << 2) | (in[i + 2] >> 6)];
        *p++ = B64[in[i + 2] & 63];
    }
    if (i < n) {
        *p++ = B64[in[i] >> 2];
        if (i + 1 < n) {
            *p++ = B64[((in[i] & 3) << 4) | (in[i + 1] >> 4)];
            *p++ = B64[(in[i + 1] & 15) << 2];
        } else {
            *p++ = B64[(in[i] & 3) << 4];
            *p++ = '=';
        }
        *p++ = '=';
    }
    *p = 0;
    return out;
}

/* Returns NULL when the text is not Base64. */
static char *b64_decode(const char *in) {
    size_t n = strlen(in), o = 0;
    char *out = malloc(n / 4 * 3 + 4);
    unsigned int acc = 0;
    int bits = 0;
    for (size_t i = 0; i < n; i++) {
        char c = in[i];
        const char *pos;
        if (c == '=') break;
        if (c == '\r' || c == '\n' || c == ' ') continue;
        pos = c ? strchr(B64, c) : NULL;
        if (!pos) { free(out); return NULL; }
        acc = (acc << 6) | (unsigned int)(pos - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (char)((acc >> bits) & 0xFF);
        }
    }
    out[o] = 0;
    return out;
}

/* ---- MD5 (RFC 1321) ---- */
typedef struct { unsigned int s[4]; unsigned long long len; unsigned char buf[64]; size_t used; } md5_ctx;

#define ROTL(x, c) (((x) << (c)) | ((x) >> (32 - (c))))
static const unsigned int MD5_R[64] = {7,12,17,22,7,12,17,22,7,12,17,22,7,12,17,22,
    5,9,14,20,5,9,14,20,5,9,14,20,5,9,14,20, 4,11,16,23,4,11,16,23,4,11,16,23,4,11,16,23,
    6,10,15,21,6,10,15,21,6,10,15,21,6,10,15,21};
static unsigned int MD5_K[64];

static void md5_block(md5_ctx *c, const unsigned char *b) {
    unsigned int m[16], a = c->s[0], bb = c->s[1], cc = c->s[2], d = c->s[3];
    for (int i = 0; i < 16; i++)
        m[i] = b[i * 4] | (b[i * 4 + 1] << 8) | (b[i * 4 + 2] << 16) | ((unsigned int)b[i * 4 + 3] << 24);
    for (int i = 0; i < 64; i++) {
        unsigned int f, g;
        if (i < 16) { f = (bb & cc) | (~bb & d); g = i; }
        else if (i < 32) { f = (d & bb) | (~d & cc); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = bb ^ cc ^ d; g = (3 * i + 5) % 16; }
        else { f = cc ^ (bb | ~d); g = (7 * i) % 16; }
        f = f + a + MD5_K[i] + m[g];
        a = d; d = cc; cc = bb;
        bb = bb + ROTL(f, MD5_R[i]);
    }
    c->s[0] += a; c->s[1] += bb; c->s[2] += cc; c->s[3] += d;
}

static void md5_init(md5_ctx *c) {
    if (!MD5_K[0])
        for (int i = 0; i < 64; i++) {
            /* K[i] = floor(abs(sin(i + 1)) * 2^32), computed without libm */
            double x = i + 1, s = 0, t;
            while (x > 3.14159265358979323846) x -= 6.28318530717958647692;
            t = x;
            for (int k = 1; k < 30; k++) { s += t; t = -t * x * x / ((2 * k) * (2 * k + 1)); }
            if (s < 0) s = -s;
            MD5_K[i] = (unsigned int)(s * 4294967296.0);
        }
    c->s[0] = 0x67452301; c->s[1] = 0xefcdab89; c->s[2] = 0x98badcfe; c->s[3] = 0x10325476;
    c->len = 0; c->used = 0;
}

static void md5_update(md5_ctx *c, const unsigned char *p, size_t n) {
    c->len += n;
    while (n--) {
        c->buf[c->used++] = *p++;
        if (c->used == 64) { md5_block(c, c->buf); c->used = 0; }
    }
}

static void md5_hex(md5_ctx *c, char *hex) {
    unsigned long long bits = c->len * 8;
    unsigned char pad = 0x80, zero = 0, lenb[8];
    md5_update(c, &pad, 1);
    while (c->used != 56) md5_update(c, &zero, 1);
    for (int i = 0; i < 8; i++) lenb[i] = (unsigned char)(bits >> (8 * i));
    md5_update(c, lenb, 8);
    for (int i = 0; i < 16; i++) sprintf(hex + i * 2, "%02x", (c->s[i / 4] >> (8 * (i % 4))) & 0xFF);
}

/* ---- JNI helpers ---- */
static char *jdup(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static jstring jstr(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, or_empty(s)); }

static jstring locked_get(JNIEnv *env, char **slot) {
    pthread_mutex_lock(&lock);
    jstring r = jstr(env, *slot);
    pthread_mutex_unlock(&lock);
    return r;
}

static jboolean locked_set(JNIEnv *env, char **slot, jstring v, int need_text) {
    char *s = jdup(env, v);
    jboolean ok = s && (!need_text || *s);
    if (ok) {
        pthread_mutex_lock(&lock);
        set(slot, s);
        pthread_mutex_unlock(&lock);
    }
    free(s);
    return ok;
}

/* ---- CloudUtil natives ---- */
JNIEXPORT jstring JNICALL FN(helloString)(JNIEnv *env, jobject o) { return jstr(env, "JniUtil"); }
JNIEXPORT jstring JNICALL FN(AppName)(JNIEnv *env, jobject o) { return jstr(env, "tdhelper"); }
JNIEXPORT jstring JNICALL FN(PKV)(JNIEnv *env, jobject o) { return jstr(env, "1"); }

JNIEXPORT jint JNICALL FN(doInit)(JNIEnv *env, jobject o) {
    pthread_mutex_lock(&lock);
    set(&token, NULL); set(&tenant_code, NULL); set(&user_key, NULL);
    set(&check_code, NULL); set(&branch_code, NULL); set(&operator_code, NULL);
    edition = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring JNICALL FN(RequestShakehands)(JNIEnv *env, jobject o) { return locked_get(env, &token); }

JNIEXPORT jboolean JNICALL FN(SetShakehands)(JNIEnv *env, jobject o, jstring vhs) {
    char *s = jdup(env, vhs), *plain = s ? b64_decode(s) : NULL, *tab, *tab2;
    jboolean ok = JNI_FALSE;
    free(s);
    if (plain && (tab = strchr(plain, '\t')) != NULL && tab != plain && tab[1]) {
        *tab = 0;
        tab2 = strchr(tab + 1, '\t');
        if (tab2) *tab2 = 0;
        pthread_mutex_lock(&lock);
        set(&tenant_code, plain);
        set(&token, tab + 1);
        set(&check_code, NULL);
        edition = tab2 ? atoi(tab2 + 1) : 0;
        pthread_mutex_unlock(&lock);
        ok = JNI_TRUE;
    }
    free(plain);
    return ok;
}

JNIEXPORT jstring JNICALL FN(RequestTenantCode)(JNIEnv *env, jobject o) { return locked_get(env, &tenant_code); }
JNIEXPORT jboolean JNICALL FN(SetTenantCode)(JNIEnv *env, jobject o, jstring v) { return locked_set(env, &tenant_code, v, 1); }
JNIEXPORT jint JNICALL FN(GetEdition)(JNIEnv *env, jobject o) { return edition; }
JNIEXPORT jboolean JNICALL FN(SetCheckCode)(JNIEnv *env, jobject o, jstring v) { return locked_set(env, &check_code, v, 1); }
JNIEXPORT jboolean JNICALL FN(SetUserKey)(JNIEnv *env, jobject o, jstring v) { return locked_set(env, &user_key, v, 1); }
JNIEXPORT jboolean JNICALL FN(SetBranchCode)(JNIEnv *env, jobject o, jstring v) { return locked_set(env, &branch_code, v, 0); }
JNIEXPORT jboolean JNICALL FN(SetOperatorCode)(JNIEnv *env, jobject o, jstring v) { return locked_set(env, &operator_code, v, 0); }

JNIEXPORT jstring JNICALL FN(RequestSessionKey)(JNIEnv *env, jobject o) {
    pthread_mutex_lock(&lock);
    jstring r = jstr(env, check_code ? check_code : token);
    pthread_mutex_unlock(&lock);
    return r;
}

static jstring encode(JNIEnv *env, const char *prefix, jstring data) {
    char *s = jdup(env, data);
    size_t n = strlen(or_empty(prefix)) + strlen(or_empty(s)) + 2;
    char *joined = malloc(n);
    snprintf(joined, n, prefix ? "%s\t%s" : "%.0s%s", or_empty(prefix), or_empty(s));
    char *b = b64_encode((const unsigned char *)joined, strlen(joined));
    jstring r = jstr(env, b);
    free(s); free(joined); free(b);
    return r;
}

JNIEXPORT jstring JNICALL FN(Encrypt)(JNIEnv *env, jobject o, jstring data) { return encode(env, NULL, data); }

JNIEXPORT jstring JNICALL FN(UsrEncrypt)(JNIEnv *env, jobject o, jstring plain) {
    pthread_mutex_lock(&lock);
    char *key = strdup(or_empty(user_key));
    pthread_mutex_unlock(&lock);
    jstring r = encode(env, key, plain);
    free(key);
    return r;
}

JNIEXPORT jstring JNICALL FN(AlipayEncrypt)(JNIEnv *env, jobject o, jstring oprcode, jstring postdata, jstring url) {
    return encode(env, NULL, postdata);
}

JNIEXPORT jstring JNICALL FN(AlipayVersion)(JNIEnv *env, jobject o) { return jstr(env, "1.0"); }

JNIEXPORT jboolean JNICALL FN(SetUserData)(JNIEnv *env, jobject o, jstring tag, jstring val) {
    char *t = jdup(env, tag), *v = jdup(env, val);
    jboolean ok = JNI_FALSE;
    if (t) {
        pthread_mutex_lock(&lock);
        int i, free_slot = -1;
        for (i = 0; i < MAX_DATA; i++) {
            if (data_tag[i] && strcmp(data_tag[i], t) == 0) break;
            if (!data_tag[i] && free_slot < 0) free_slot = i;
        }
        if (i == MAX_DATA) i = free_slot;
        if (i >= 0) {
            set(&data_tag[i], t);
            set(&data_val[i], or_empty(v));
            ok = JNI_TRUE;
        }
        pthread_mutex_unlock(&lock);
    }
    free(t); free(v);
    return ok;
}

JNIEXPORT jstring JNICALL FN(GetUserData)(JNIEnv *env, jobject o, jstring tag) {
    char *t = jdup(env, tag);
    const char *v = "";
    jstring r;
    pthread_mutex_lock(&lock);
    for (int i = 0; t && i < MAX_DATA; i++)
        if (data_tag[i] && strcmp(data_tag[i], t) == 0) v = data_val[i];
    r = jstr(env, v);
    pthread_mutex_unlock(&lock);
    free(t);
    return r;
}

JNIEXPORT jstring JNICALL FN(GetFileMd5)(JNIEnv *env, jobject o, jstring filename) {
    char *name = jdup(env, filename), hex[33] = "";
    FILE *f = name ? fopen(name, "rb") : NULL;
    if (f) {
        md5_ctx c;
        unsigned char buf[4096];
        size_t n;
        md5_init(&c);
        while ((n = fread(buf, 1, sizeof buf, f)) > 0) md5_update(&c, buf, n);
        fclose(f);
        md5_hex(&c, hex);
    }
    free(name);
    return jstr(env, hex);
}
