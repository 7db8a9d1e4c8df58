/*
 * Plain stand-in for "tudc", the native core of the login SDK
 * (com.telnovel.tudcsdk.midcore.TUDCCenter). The real core is the client of a sign-in service,
 * which is not rebuilt. This one keeps the accounts, the SMS codes it issued and the signed-in
 * account in memory for the life of the process and answers each request from its input:
 *  - a request returns its id (1, 2, ...) and answers through TUDCCenter.AfOnResultInner once,
 *    later and from the stand-in's own thread, as a real core answers from its network thread,
 *    with the result flag its Java caller reads; 0 means not issued (no phone number given) and
 *    GetUserSt returns -2 while no one is signed in;
 *  - GetSMSCode issues a random 6-digit code and sends it to the log (tag "tudc") in place of an
 *    SMS; RegisterByPhone and PasswordReset accept only the last code issued to that number, once;
 *  - a registered account can log in, change or reset its password and is found by CheckExist;
 *    a third-party sign-in (Google, Facebook, Twitter) makes its account on first use;
 *  - registering or logging in signs that account in and holds the ticket (CheckTGT) until
 *    Logout or the next sign-in.
 * Only the natives that the SDK's jobs reach are here; CloneTgtByPackageName, GetStByToken,
 * Bind and the natives with no Java caller are left out, as nothing reaches them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

/* result flags, as the SDK's models read them */
#define FLAG_LOGOUT 1
#define FLAG_REGISTER 3
#define FLAG_LOGIN 6
#define FLAG_CHECK_EXIST 11
#define FLAG_USER_ST 13
#define FLAG_CHECK_BIND_PHONE 16
#define FLAG_PASSWORD_MODIFY 25
#define FLAG_PASSWORD_RESET 26
#define FLAG_SMS_CODE 29

/* result codes */
#define OK 0
#define NO_SESSION (-2)
#define WRONG_PASSWORD 110001
#define NO_ACCOUNT 110002
#define WRONG_CODE 110003
#define ACCOUNT_EXISTS 110004
#define WRONG_OLD_PASSWORD 112005

#define MAX_ENTRIES 256

typedef struct {
    char cc[16], phone[64], password[128];
    char open_id[160]; /* "<login type>:<id>" for a third-party account */
} account;

typedef struct {
    char cc[16], phone[64], code[8];
} sms_code;

static account accounts[MAX_ENTRIES];
static int account_count;
static sms_code codes[MAX_ENTRIES];
static int code_count;
static int signed_in = -1; /* index into accounts */
static int last_request;
static int seeded;

static void get_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

static void get_field(JNIEnv *env, jobject obj, const char *name, char *out, size_t size) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;");
    get_string(env, (jstring) (*env)->GetObjectField(env, obj, id), out, size);
}

static int find_phone(const char *cc, const char *phone) {
    for (int i = 0; i < account_count; i++) {
        if (strcmp(accounts[i].cc, cc) == 0 && strcmp(accounts[i].phone, phone) == 0) {
            return i;
        }
    }
    return -1;
}

/* Takes the last code issued to the number: 1, and the code is used up, only if it is that one. */
static int use_code(const char *cc, const char *phone, const char *code) {
    for (int i = 0; i < code_count; i++) {
        if (strcmp(codes[i].cc, cc) == 0 && strcmp(codes[i].phone, phone) == 0
                && codes[i].code[0] != 0 && strcmp(codes[i].code, code) == 0) {
            codes[i].code[0] = 0;
            return 1;
        }
    }
    return 0;
}

static int add_account(void) {
    if (account_count == MAX_ENTRIES) {
        return -1;
    }
    memset(&accounts[account_count], 0, sizeof(account));
    return account_count++;
}

/* A result waiting for the answering thread. */
typedef struct pending {
    jint request;
    int flag, code;
    jstring msg, result;
    struct pending *next;
} pending;

static JavaVM *vm;
static jclass center_class;
static pending *queue_head, *queue_tail;
static pthread_mutex_t queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queue_ready = PTHREAD_COND_INITIALIZER;
static int answering;

/* The answering thread: like a real core's network thread, it hands each result to the Java side
 * a little after its request returned, in the order of the requests. */
static void *answer_loop(void *unused) {
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    jmethodID on_result = NULL;
    for (;;) {
        pthread_mutex_lock(&queue_lock);
        while (queue_head == NULL) {
            pthread_cond_wait(&queue_ready, &queue_lock);
        }
        pending *p = queue_head;
        queue_head = p->next;
        if (queue_head == NULL) {
            queue_tail = NULL;
        }
        pthread_mutex_unlock(&queue_lock);
        usleep(50 * 1000);
        if (on_result == NULL) {
            on_result = (*env)->GetStaticMethodID(env, center_class, "AfOnResultInner",
                    "(IIILjava/lang/String;ILjava/lang/Object;II)V");
        }
        (*env)->CallStaticVoidMethod(env, center_class, on_result, p->request, p->flag, p->code, p->msg, 200, p->result, -1, 0);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteGlobalRef(env, p->msg);
        if (p->result != NULL) {
            (*env)->DeleteGlobalRef(env, p->result);
        }
        free(p);
    }
    return NULL;
}

/* Queues one result for the Java side and returns the id of its request. */
static jint answer(JNIEnv *env, jobject center, int flag, int code, const char *msg, const char *result) {
    pending *p = calloc(1, sizeof(pending));
    if (p == NULL) {
        return 0;
    }
    p->request = ++last_request;
    p->flag = flag;
    p->code = code;
    p->msg = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, msg));
    p->result = result == NULL ? NULL : (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, result));
    pthread_mutex_lock(&queue_lock);
    if (!answering) {
        pthread_t thread;
        (*env)->GetJavaVM(env, &vm);
        center_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, center));
        answering = pthread_create(&thread, NULL, answer_loop, NULL) == 0;
    }
    if (queue_tail == NULL) {
        queue_head = p;
    } else {
        queue_tail->next = p;
    }
    queue_tail = p;
    pthread_cond_signal(&queue_ready);
    pthread_mutex_unlock(&queue_lock);
    return p->request;
}

static void log_info(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "tudc"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT jboolean JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_TUDCInit(JNIEnv *env, jobject thiz, jobject config) {
    if (!seeded) {
        srand((unsigned) time(NULL) ^ (unsigned) getpid());
        seeded = 1;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_TUDCSetDebugOpen(JNIEnv *env, jobject thiz, jboolean open) {
}

JNIEXPORT void JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_TUDCSetServerUrlType(JNIEnv *env, jobject thiz, jint type) {
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_SetImei(JNIEnv *env, jobject thiz, jstring imei) {
    return OK;
}

JNIEXPORT jstring JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_CheckTGT(JNIEnv *env, jobject thiz, jboolean requires_password) {
    return (*env)->NewStringUTF(env, signed_in >= 0 ? "{\"has_tgt\":true,\"package_name\":\"\"}"
                                                    : "{\"has_tgt\":false,\"package_name\":\"\"}");
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_Logout(JNIEnv *env, jobject thiz) {
    signed_in = -1;
    return answer(env, thiz, FLAG_LOGOUT, OK, "", NULL);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_GetSMSCode(JNIEnv *env, jobject thiz,
        jstring jphone, jstring jcc, jint reason, jstring tag) {
    char phone[64], cc[16], text[160];
    get_string(env, jphone, phone, sizeof phone);
    get_string(env, jcc, cc, sizeof cc);
    if (phone[0] == 0) {
        return 0;
    }
    int i = 0;
    while (i < code_count && (strcmp(codes[i].cc, cc) != 0 || strcmp(codes[i].phone, phone) != 0)) {
        i++;
    }
    if (i == MAX_ENTRIES) {
        return 0;
    }
    if (i == code_count) {
        code_count++;
    }
    snprintf(codes[i].cc, sizeof codes[i].cc, "%s", cc);
    snprintf(codes[i].phone, sizeof codes[i].phone, "%s", phone);
    snprintf(codes[i].code, sizeof codes[i].code, "%06d", rand() % 1000000);
    snprintf(text, sizeof text, "SMS to %s %s: your code is %s", cc, phone, codes[i].code);
    log_info(env, text);
    return answer(env, thiz, FLAG_SMS_CODE, OK, "", NULL);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_RegisterByPhone(JNIEnv *env, jobject thiz,
        jobject param, jstring tag) {
    char phone[64], cc[16], password[128], captcha[16];
    get_field(env, param, "phone", phone, sizeof phone);
    get_field(env, param, "cc", cc, sizeof cc);
    get_field(env, param, "password", password, sizeof password);
    get_field(env, param, "captcha", captcha, sizeof captcha);
    if (phone[0] == 0) {
        return 0;
    }
    if (find_phone(cc, phone) >= 0) {
        return answer(env, thiz, FLAG_REGISTER, ACCOUNT_EXISTS, "this number is already registered", NULL);
    }
    if (!use_code(cc, phone, captcha)) {
        return answer(env, thiz, FLAG_REGISTER, WRONG_CODE, "wrong verification code", NULL);
    }
    int a = add_account();
    if (a < 0) {
        return 0;
    }
    snprintf(accounts[a].cc, sizeof accounts[a].cc, "%s", cc);
    snprintf(accounts[a].phone, sizeof accounts[a].phone, "%s", phone);
    snprintf(accounts[a].password, sizeof accounts[a].password, "%s", password);
    signed_in = a;
    return answer(env, thiz, FLAG_REGISTER, OK, "", NULL);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_Login(JNIEnv *env, jobject thiz,
        jobject param, jstring tag) {
    jint type = (*env)->GetIntField(env, param, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, param), "type", "I"));
    if (type == 6 || type == 7 || type == 8) {
        char open_id[128], token[512], key[160];
        get_field(env, param, "open_id", open_id, sizeof open_id);
        get_field(env, param, "token", token, sizeof token);
        if (open_id[0] == 0 || token[0] == 0) {
            return answer(env, thiz, FLAG_LOGIN, WRONG_PASSWORD, "no sign-in token", NULL);
        }
        snprintf(key, sizeof key, "%d:%s", type, open_id);
        int a = 0;
        while (a < account_count && strcmp(accounts[a].open_id, key) != 0) {
            a++;
        }
        if (a == account_count) {
            if ((a = add_account()) < 0) {
                return 0;
            }
            snprintf(accounts[a].open_id, sizeof accounts[a].open_id, "%s", key);
        }
        signed_in = a;
        return answer(env, thiz, FLAG_LOGIN, OK, "", NULL);
    }
    char phone[64], cc[16], password[128];
    get_field(env, param, "phone", phone, sizeof phone);
    get_field(env, param, "cc", cc, sizeof cc);
    get_field(env, param, "password", password, sizeof password);
    if (phone[0] == 0) {
        return 0;
    }
    int a = find_phone(cc, phone);
    if (a < 0) {
        return answer(env, thiz, FLAG_LOGIN, NO_ACCOUNT, "this number is not registered", NULL);
    }
    if (strcmp(accounts[a].password, password) != 0) {
        return answer(env, thiz, FLAG_LOGIN, WRONG_PASSWORD, "wrong password", NULL);
    }
    signed_in = a;
    return answer(env, thiz, FLAG_LOGIN, OK, "", NULL);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_CheckExist(JNIEnv *env, jobject thiz,
        jobject param, jstring tag) {
    char phone[64], cc[16];
    get_field(env, param, "phone", phone, sizeof phone);
    get_field(env, param, "cc", cc, sizeof cc);
    if (phone[0] == 0) {
        return 0;
    }
    if (find_phone(cc, phone) < 0) {
        return answer(env, thiz, FLAG_CHECK_EXIST, NO_ACCOUNT, "this number is not registered", NULL);
    }
    return answer(env, thiz, FLAG_CHECK_EXIST, OK, "", NULL);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_GetUserSt(JNIEnv *env, jobject thiz,
        jstring uid, jstring tag) {
    char result[256], st[33];
    if (signed_in < 0) {
        return NO_SESSION;
    }
    for (int i = 0; i < 32; i++) {
        st[i] = "0123456789abcdef"[rand() % 16];
    }
    st[32] = 0;
    account *a = &accounts[signed_in];
    snprintf(result, sizeof result, "{\"st\":\"%s\",\"nickname\":\"%s\",\"avatar\":\"\"}", st,
             a->phone[0] != 0 ? a->phone : strchr(a->open_id, ':') + 1);
    return answer(env, thiz, FLAG_USER_ST, OK, "", result);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_CheckIsBindPhone(JNIEnv *env, jobject thiz,
        jstring uid) {
    char result[256];
    if (signed_in < 0) {
        return answer(env, thiz, FLAG_CHECK_BIND_PHONE, NO_SESSION, "not signed in", NULL);
    }
    account *a = &accounts[signed_in];
    snprintf(result, sizeof result, "{\"isBindPhone\":\"%d\",\"isBindEmail\":\"0\",\"phone\":\"%s\",\"cc\":\"%s\"}",
             a->phone[0] != 0, a->phone, a->cc);
    return answer(env, thiz, FLAG_CHECK_BIND_PHONE, OK, "", result);
}

JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_PasswordModify(JNIEnv *env, jobject thiz,
        jstring jold, jstring jnew, jstring tag) {
    char old_password[128], new_password[128];
    get_string(env, jold, old_password, sizeof old_password);
    get_string(env, jnew, new_password, sizeof new_password);
    if (signed_in < 0) {
        return answer(env, thiz, FLAG_PASSWORD_MODIFY, NO_SESSION, "not signed in", NULL);
    }
    if (strcmp(accounts[signed_in].password, old_password) != 0) {
        return answer(env, thiz, FLAG_PASSWORD_MODIFY, WRONG_OLD_PASSWORD, "wrong old password", NULL);
    }
    snprintf(accounts[signed_in].password, sizeof accounts[signed_in].password, "%s", new_password);
    return answer(env, thiz, FLAG_PASSWORD_MODIFY, OK, "", NULL);
}

/* The SDK's password model fills the slots as (phone, country code, SMS code, new password, tag,
 * code type). */
JNIEXPORT jint JNICALL Java_com_telnovel_tudcsdk_midcore_TUDCCenter_PasswordReset(JNIEnv *env, jobject thiz,
        jstring jphone, jstring jcc, jstring jcode, jstring jpassword, jstring tag, jint code_type) {
    char phone[64], cc[16], code[16], password[128];
    get_string(env, jphone, phone, sizeof phone);
    get_string(env, jcc, cc, sizeof cc);
    get_string(env, jcode, code, sizeof code);
    get_string(env, jpassword, password, sizeof password);
    if (phone[0] == 0) {
        return 0;
    }
    int a = find_phone(cc, phone);
    if (a < 0) {
        return answer(env, thiz, FLAG_PASSWORD_RESET, NO_ACCOUNT, "this number is not registered", NULL);
    }
    if (!use_code(cc, phone, code)) {
        return answer(env, thiz, FLAG_PASSWORD_RESET, WRONG_CODE, "wrong verification code", NULL);
    }
    snprintf(accounts[a].password, sizeof accounts[a].password, "%s", password);
    return answer(env, thiz, FLAG_PASSWORD_RESET, OK, "", NULL);
}
