/*
 * Stand-in for libsnail_real_audio_client.so, the native voice chat engine (and its server) behind
 * com.dalravik.client.audio_engine_native, com.dalravik.debugger.debuger_native and the natives of
 * com.dalravik.device.AudioToText. No audio, no network, no threads: plain state in this process.
 * A handle is the address of an instance. Rooms are shared by all instances, so two instances in
 * one room act as two players. Replies and notices are queued per instance and delivered by
 * JNI_Poll; each poll also counts as 500 ms on that instance's clock (recorded and played lengths).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

/* Respond types: OnRecvRespond(type, ec) */
#define RESP_LOGIN          1   /* Login done */
#define RESP_LOGOUT         2   /* Logout done */
#define RESP_KICKOFF        3
#define RESP_BLOCKUSER      4
#define RESP_DISABLESPEAK   5
#define RESP_SENDMSG        6
#define RESP_PLAYOUT_END    7   /* a voice message stopped playing (its end or StopPlayout) */
#define RESP_STT_STATUS     8   /* AudioToText.UpdateStatus: ec is the cause */
/* Notify types: OnRecvNotify(type, obj) */
#define NOTIFY_USER_JOIN    101 /* String uid */
#define NOTIFY_USER_LEAVE   102 /* String uid */
#define NOTIFY_KICKED       103 /* String room key, to the member kicked off */
#define NOTIFY_RECORD_URL   104 /* String url of the message file StopRecord made */
#define NOTIFY_MSG          105 /* object_msg_sheet with the message received */
#define NOTIFY_HISTORY      106 /* object_msg_sheet with the GetHistoryMsgList slice */
#define NOTIFY_STT_RESULT   107 /* String: AudioToText.CacheResult's text */
/* Debugger message types: debuger_native.OnShowMessage(type, text) */
#define DBG_USER_DELAY      201
#define DBG_NET             202
#define DBG_SAVE_PLAYOUT    203
#define DBG_SAVE_RECORD     204
#define DBG_PLAY_SAVED      205
#define DBG_PAUSE           206
#define DBG_AUDIO_DELAY     207
/* Error codes returned by the calls */
#define EC_OK         0
#define EC_NOT_INIT   1 /* no InitSDK (or after CleanSDK) */
#define EC_BAD_ARG    2 /* empty room/uid, volume outside 0-100, bad index/count */
#define EC_NOT_LOGIN  3
#define EC_STATE      4 /* already logged in / uid taken, already or not recording, nothing playing */
#define EC_NO_USER    5
#define EC_DISABLED   6 /* switched off by Enable */
#define EC_NO_FILE    7 /* unknown url or saved file id */
#define EC_IO         8
#define EC_BAD_HANDLE 9

#define MAXINST 64
#define MAXROOM 16
#define MAXMSG  64
#define MAXQ    128
#define STR     256

struct ev { int notify, type, ec; jobject obj; };
struct msg { int type, id; long long time; char from[STR], to[STR], ext[STR], content[STR]; };
struct room { char key[STR]; int nmsg, next_id; struct msg msgs[MAXMSG]; };
struct inst {
    int room;                           /* index in g_rooms, -1 when logged out */
    char uid[STR], ext[STR];
    int pull, audio, msgr;              /* Enable's switches */
    int blocked, disabled, speak, playout, volume;
    long long ms;                       /* this instance's clock: 500 ms per poll */
    int recording; long long rec_start;
    char playing[STR]; long long play_left;
    int save_on[2]; long long save_start[2];
    int play_saved, paused;
    void *stt_buf; jlong stt_cap;       /* AudioToText's buffer */
    int nq; struct ev q[MAXQ];
    volatile int dead;                  /* set by JNI_Destructor, freed by reap() */
};

static char g_folder[STR], g_key[STR];
static int g_init, g_file_no;
static struct inst *g_inst[MAXINST];
static struct room g_rooms[MAXROOM];
static int g_nrooms;

/* the live instance in slot i, or NULL */
static struct inst *at(int i) {
    struct inst *in = g_inst[i];
    return in && !in->dead ? in : NULL;
}

static struct inst *get(jlong h) {
    for (int i = 0; h && i < MAXINST; i++)
        if (at(i) == (struct inst *)(intptr_t)h) return g_inst[i];
    return NULL;
}

static void jcopy(JNIEnv *env, jstring s, char *dst) {
    dst[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, STR, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void push(JNIEnv *env, struct inst *in, int notify, int type, int ec, jobject obj) {
    if (in->nq >= MAXQ) return;
    struct ev *e = &in->q[in->nq++];
    e->notify = notify; e->type = type; e->ec = ec;
    e->obj = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

static void push_str(JNIEnv *env, struct inst *in, int type, const char *s) {
    jstring js = (*env)->NewStringUTF(env, s);
    push(env, in, 1, type, 0, js);
    (*env)->DeleteLocalRef(env, js);
}

/* other members of in's room, with the user list on, are told type about in */
static void tell_room(JNIEnv *env, struct inst *in, int type) {
    for (int i = 0; i < MAXINST; i++)
        if (at(i) && at(i) != in && at(i)->room == in->room && at(i)->pull)
            push_str(env, g_inst[i], type, in->uid);
}

static struct inst *member(struct inst *in, const char *uid) {
    for (int i = 0; in->room >= 0 && i < MAXINST; i++)
        if (at(i) && at(i)->room == in->room && !strcmp(at(i)->uid, uid)) return g_inst[i];
    return NULL;
}

static void leave(JNIEnv *env, struct inst *in) {
    tell_room(env, in, NOTIFY_USER_LEAVE);
    in->room = -1;
}

static int show(JNIEnv *env, jobject dbg, int type, const char *text) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dbg), "OnShowMessage", "(ILjava/lang/String;)V");
    jstring js = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, dbg, m, type, js);
    (*env)->DeleteLocalRef(env, js);
    return EC_OK;
}

/* writes "<folder>/<name>" holding the length in ms; returns 0 or EC_IO */
static int write_file(char *path, const char *name, long long span) {
    mkdir(g_folder, 0777);
    snprintf(path, STR, "%s/%s", g_folder, name);
    FILE *f = fopen(path, "w");
    if (!f) return EC_IO;
    fprintf(f, "%lld\n", span);
    fclose(f);
    return EC_OK;
}

static long long file_span(const char *path) {
    long long span = -1;
    FILE *f = fopen(path, "r");
    if (f) {
        if (fscanf(f, "%lld", &span) != 1) span = -1;
        fclose(f);
    }
    return span;
}

static jobject new_sheet(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "com/dalravik/client/object_msg_sheet");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void add_msg(JNIEnv *env, jobject sheet, struct msg *m) {
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sheet), "AddMsg",
                                        "(IILjava/lang/String;Ljava/lang/String;JLjava/lang/String;)V");
    jstring from = (*env)->NewStringUTF(env, m->from), ext = (*env)->NewStringUTF(env, m->ext);
    jstring content = (*env)->NewStringUTF(env, m->content);
    (*env)->CallVoidMethod(env, sheet, add, m->type, m->id, from, ext, (jlong)m->time, content);
    (*env)->DeleteLocalRef(env, from); (*env)->DeleteLocalRef(env, ext); (*env)->DeleteLocalRef(env, content);
}

#define ENGINE(name) Java_com_dalravik_client_audio_1engine_1native_JNI_1##name
#define DEBUGER(name) Java_com_dalravik_debugger_debuger_1native_JNI_1##name
#define INST struct inst *in = get(h); if (!in) return EC_BAD_HANDLE

JNIEXPORT void JNICALL ENGINE(Init)(JNIEnv *env, jclass c, jobject ctx, jstring path) {
    jcopy(env, path, g_folder);
    g_init = 1;
}

JNIEXPORT void JNICALL ENGINE(Clean)(JNIEnv *env, jclass c) {
    g_folder[0] = g_key[0] = 0;
    g_init = 0;
}

JNIEXPORT void JNICALL ENGINE(SetAuthoKey)(JNIEnv *env, jclass c, jstring key) {
    jcopy(env, key, g_key);
}

/*
 * JNI_Destructor runs on the finalizer thread, so it only marks the instance dead; the thread
 * that polls or constructs frees it here, and so is the only one that changes the state.
 */
static void reap(JNIEnv *env) {
    for (int i = 0; i < MAXINST; i++) {
        struct inst *in = g_inst[i];
        if (!in || !in->dead) continue;
        if (in->room >= 0) leave(env, in);
        for (int k = 0; k < in->nq; k++)
            if (in->q[k].obj) (*env)->DeleteGlobalRef(env, in->q[k].obj);
        g_inst[i] = NULL;
        free(in);
    }
}

JNIEXPORT jlong JNICALL ENGINE(Constuctor)(JNIEnv *env, jobject o) {
    reap(env);
    for (int i = 0; i < MAXINST; i++) {
        if (!g_inst[i]) {
            struct inst *in = calloc(1, sizeof *in);
            in->room = -1;
            in->pull = in->audio = in->msgr = in->speak = in->playout = 1;
            in->volume = 100;
            return (jlong)(intptr_t)(g_inst[i] = in);
        }
    }
    return 0;
}

JNIEXPORT void JNICALL ENGINE(Destructor)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    if (in) in->dead = 1;
}

JNIEXPORT void JNICALL ENGINE(Poll)(JNIEnv *env, jobject o, jlong h) {
    reap(env);
    struct inst *in = get(h);
    if (!in) return;
    in->ms += 500;
    if (in->playing[0] && (in->play_left -= 500) <= 0) {
        in->playing[0] = 0;
        push(env, in, 0, RESP_PLAYOUT_END, EC_OK, NULL);
    }
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID resp = (*env)->GetMethodID(env, c, "OnRecvRespond", "(II)V");
    jmethodID notify = (*env)->GetMethodID(env, c, "OnRecvNotify", "(ILjava/lang/Object;)V");
    int n = in->nq; /* what the callbacks queue now waits for the next poll */
    for (int i = 0; i < n; i++) {
        struct ev e = in->q[i];
        if (e.notify) (*env)->CallVoidMethod(env, o, notify, e.type, e.obj);
        else (*env)->CallVoidMethod(env, o, resp, e.type, e.ec);
        if (e.obj) (*env)->DeleteGlobalRef(env, e.obj);
    }
    memmove(in->q, in->q + n, (in->nq - n) * sizeof in->q[0]);
    in->nq -= n;
}

JNIEXPORT void JNICALL ENGINE(Enable)(JNIEnv *env, jobject o, jlong h, jboolean pull, jboolean audio, jboolean msgr) {
    struct inst *in = get(h);
    if (!in) return;
    in->pull = pull; in->audio = audio; in->msgr = msgr;
}

JNIEXPORT jint JNICALL ENGINE(Login)(JNIEnv *env, jobject o, jlong h, jstring room, jstring uid, jstring ext) {
    INST;
    char key[STR], id[STR];
    jcopy(env, room, key); jcopy(env, uid, id);
    if (!g_init) return EC_NOT_INIT;
    if (!key[0] || !id[0]) return EC_BAD_ARG;
    if (in->room >= 0) return EC_STATE;
    int r = 0;
    while (r < g_nrooms && strcmp(g_rooms[r].key, key)) r++;
    if (r == MAXROOM) return EC_IO;
    if (r == g_nrooms) snprintf(g_rooms[g_nrooms++].key, STR, "%s", key);
    struct inst probe = { .room = r };
    if (member(&probe, id)) return EC_STATE;
    in->room = r;
    strcpy(in->uid, id);
    jcopy(env, ext, in->ext);
    in->blocked = in->disabled = 0;
    push(env, in, 0, RESP_LOGIN, EC_OK, NULL);
    tell_room(env, in, NOTIFY_USER_JOIN);
    return EC_OK;
}

JNIEXPORT void JNICALL ENGINE(Logout)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    if (!in || in->room < 0) return;
    leave(env, in);
    push(env, in, 0, RESP_LOGOUT, EC_OK, NULL);
}

JNIEXPORT jint JNICALL ENGINE(GetLoginStatus)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    return in && in->room >= 0;
}

static int count(struct inst *in) {
    int n = 0;
    for (int i = 0; in && in->pull && in->room >= 0 && i < MAXINST; i++)
        n += at(i) && at(i)->room == in->room;
    return n;
}

JNIEXPORT jint JNICALL ENGINE(GetUserCount)(JNIEnv *env, jobject o, jlong h) {
    return count(get(h));
}

JNIEXPORT jint JNICALL ENGINE(GetUserList)(JNIEnv *env, jobject o, jlong h, jobject sheet) {
    INST;
    if (in->room < 0) return EC_NOT_LOGIN;
    if (!in->pull) return EC_DISABLED;
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sheet), "AddUser",
                                        "(Ljava/lang/String;ZZLjava/lang/String;)V");
    for (int i = 0; i < MAXINST; i++) {
        struct inst *u = at(i);
        if (!u || u->room != in->room) continue;
        jstring id = (*env)->NewStringUTF(env, u->uid), ext = (*env)->NewStringUTF(env, u->ext);
        (*env)->CallVoidMethod(env, sheet, add, id, (jboolean)u->disabled, (jboolean)u->blocked, ext);
        (*env)->DeleteLocalRef(env, id); (*env)->DeleteLocalRef(env, ext);
    }
    return EC_OK;
}

JNIEXPORT jint JNICALL ENGINE(GetUser)(JNIEnv *env, jobject o, jlong h, jstring uid, jobject user) {
    INST;
    char id[STR];
    jcopy(env, uid, id);
    if (in->room < 0) return EC_NOT_LOGIN;
    struct inst *u = member(in, id);
    if (!u) return EC_NO_USER;
    jclass c = (*env)->GetObjectClass(env, user);
    jstring js = (*env)->NewStringUTF(env, u->uid), ext = (*env)->NewStringUTF(env, u->ext);
    (*env)->SetObjectField(env, user, (*env)->GetFieldID(env, c, "userid", "Ljava/lang/String;"), js);
    (*env)->SetBooleanField(env, user, (*env)->GetFieldID(env, c, "bDisable", "Z"), (jboolean)u->disabled);
    (*env)->SetBooleanField(env, user, (*env)->GetFieldID(env, c, "bBlocked", "Z"), (jboolean)u->blocked);
    (*env)->SetObjectField(env, user, (*env)->GetFieldID(env, c, "userEx", "Ljava/lang/String;"), ext);
    return EC_OK;
}

/* shared by KickOff, BlockUser and DisableSpeaking: what 0 kicks, 1 blocks, 2 disables */
static jint on_member(JNIEnv *env, jlong h, jstring uid, int what, int flag) {
    INST;
    char id[STR];
    jcopy(env, uid, id);
    if (in->room < 0) return EC_NOT_LOGIN;
    struct inst *u = member(in, id);
    if (!u) return EC_NO_USER;
    if (what == 0) {
        push_str(env, u, NOTIFY_KICKED, g_rooms[u->room].key);
        leave(env, u);
    } else if (what == 1) u->blocked = flag;
    else u->disabled = flag;
    push(env, in, 0, what == 0 ? RESP_KICKOFF : what == 1 ? RESP_BLOCKUSER : RESP_DISABLESPEAK, EC_OK, NULL);
    return EC_OK;
}

JNIEXPORT jint JNICALL ENGINE(KickOff)(JNIEnv *env, jobject o, jlong h, jstring uid) {
    return on_member(env, h, uid, 0, 1);
}

JNIEXPORT jint JNICALL ENGINE(BlockUser)(JNIEnv *env, jobject o, jlong h, jstring uid, jboolean block) {
    return on_member(env, h, uid, 1, block);
}

JNIEXPORT jint JNICALL ENGINE(DisableSpeaking)(JNIEnv *env, jobject o, jlong h, jstring uid, jboolean dis) {
    return on_member(env, h, uid, 2, dis);
}

JNIEXPORT jint JNICALL ENGINE(EnableSpeak)(JNIEnv *env, jobject o, jlong h, jboolean enable) {
    INST;
    if (enable && !in->audio) return EC_DISABLED;
    in->speak = enable;
    return EC_OK;
}

/* a member disabled by DisableSpeaking can't speak */
JNIEXPORT jboolean JNICALL ENGINE(IsEnableSpeak)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    return in && in->speak && in->audio && !in->disabled;
}

JNIEXPORT jint JNICALL ENGINE(EnablePlayout)(JNIEnv *env, jobject o, jlong h, jboolean enable) {
    INST;
    if (enable && !in->audio) return EC_DISABLED;
    in->playout = enable;
    return EC_OK;
}

JNIEXPORT jboolean JNICALL ENGINE(IsEnablePlayout)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    return in && in->playout && in->audio;
}

JNIEXPORT jint JNICALL ENGINE(SetPlayoutVolume)(JNIEnv *env, jobject o, jlong h, jint volume) {
    INST;
    if (volume < 0 || volume > 100) return EC_BAD_ARG;
    in->volume = volume;
    return EC_OK;
}

JNIEXPORT jint JNICALL ENGINE(StartRecord)(JNIEnv *env, jobject o, jlong h) {
    INST;
    if (!g_init) return EC_NOT_INIT;
    if (in->recording) return EC_STATE;
    in->recording = 1;
    in->rec_start = in->ms;
    return EC_OK;
}

JNIEXPORT jint JNICALL ENGINE(StopRecord)(JNIEnv *env, jobject o, jlong h, jboolean cancel) {
    INST;
    if (!in->recording) return EC_STATE;
    in->recording = 0;
    if (cancel) return EC_OK;
    char name[STR], url[STR];
    snprintf(name, STR, "msg_%d.rec", ++g_file_no);
    int ec = write_file(url, name, in->ms - in->rec_start);
    if (ec == EC_OK) push_str(env, in, NOTIFY_RECORD_URL, url);
    return ec;
}

JNIEXPORT jboolean JNICALL ENGINE(IsRecordingAudioMsg)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    return in && in->recording;
}

JNIEXPORT jint JNICALL ENGINE(StartPlayout)(JNIEnv *env, jobject o, jlong h, jstring url) {
    INST;
    char path[STR];
    jcopy(env, url, path);
    long long span = file_span(path);
    if (span < 0) return EC_NO_FILE;
    strcpy(in->playing, path);
    in->play_left = span;
    return EC_OK;
}

JNIEXPORT jint JNICALL ENGINE(StopPlayout)(JNIEnv *env, jobject o, jlong h) {
    INST;
    if (!in->playing[0]) return EC_STATE;
    in->playing[0] = 0;
    push(env, in, 0, RESP_PLAYOUT_END, EC_OK, NULL);
    return EC_OK;
}

JNIEXPORT jboolean JNICALL ENGINE(IsPlayingAudioMsg)(JNIEnv *env, jobject o, jlong h) {
    struct inst *in = get(h);
    return in && in->playing[0];
}

/* the recorded length in ms, -1 for an unknown url */
JNIEXPORT jint JNICALL ENGINE(GetAudioMsgTimeSpan)(JNIEnv *env, jobject o, jlong h, jstring url) {
    char path[STR];
    jcopy(env, url, path);
    return (jint)file_span(path);
}

JNIEXPORT jboolean JNICALL ENGINE(IsAudioMsgLocalExsit)(JNIEnv *env, jobject o, jlong h, jstring url) {
    char path[STR];
    jcopy(env, url, path);
    return path[0] && access(path, F_OK) == 0;
}

JNIEXPORT jint JNICALL ENGINE(SendMsg)(JNIEnv *env, jobject o, jlong h, jint type, jstring data, jstring ext, jstring to) {
    INST;
    if (in->room < 0) return EC_NOT_LOGIN;
    if (!in->msgr) return EC_DISABLED;
    struct msg m = { .type = type, .time = (long long)time(NULL) * 1000 };
    jcopy(env, data, m.content); jcopy(env, ext, m.ext); jcopy(env, to, m.to);
    strcpy(m.from, in->uid);
    if (m.to[0] && !member(in, m.to)) return EC_NO_USER;
    struct room *r = &g_rooms[in->room];
    m.id = ++r->next_id;
    if (r->nmsg == MAXMSG) memmove(r->msgs, r->msgs + 1, --r->nmsg * sizeof m);
    r->msgs[r->nmsg++] = m;
    jobject sheet = new_sheet(env);
    add_msg(env, sheet, &m);
    for (int i = 0; i < MAXINST; i++) {
        struct inst *u = at(i);
        if (u && u != in && u->room == in->room && u->msgr && (!m.to[0] || !strcmp(m.to, u->uid)))
            push(env, u, 1, NOTIFY_MSG, 0, sheet);
    }
    push(env, in, 0, RESP_SENDMSG, EC_OK, NULL);
    return EC_OK;
}

/* the slice [idx, idx+count) of the room's messages this member may see, oldest first */
JNIEXPORT jint JNICALL ENGINE(GetHistoryMsgList)(JNIEnv *env, jobject o, jlong h, jint idx, jint count) {
    INST;
    if (in->room < 0) return EC_NOT_LOGIN;
    if (!in->msgr) return EC_DISABLED;
    if (idx < 0 || count <= 0) return EC_BAD_ARG;
    struct room *r = &g_rooms[in->room];
    jobject sheet = new_sheet(env);
    for (int i = 0, seen = 0; i < r->nmsg && seen < idx + count; i++) {
        struct msg *m = &r->msgs[i];
        if (m->to[0] && strcmp(m->to, in->uid) && strcmp(m->from, in->uid)) continue;
        if (seen++ >= idx) add_msg(env, sheet, m);
    }
    push(env, in, 1, NOTIFY_HISTORY, 0, sheet);
    return EC_OK;
}

/* ---- debuger_native ---- */

JNIEXPORT jint JNICALL DEBUGER(EnableMonitorAudioDelay)(JNIEnv *env, jobject dbg, jlong h, jboolean enable) {
    INST;
    char text[STR];
    snprintf(text, STR, "monitor audio delay %s: playout %s", enable ? "on" : "off", in->playout ? "on" : "off");
    return show(env, dbg, DBG_AUDIO_DELAY, text);
}

JNIEXPORT jint JNICALL DEBUGER(EnableMonitorUserDelay)(JNIEnv *env, jobject dbg, jlong h, jboolean enable) {
    INST;
    char text[STR];
    snprintf(text, STR, "monitor user delay %s: %d members in room %s", enable ? "on" : "off",
             count(in),
             in->room >= 0 ? g_rooms[in->room].key : "-");
    return show(env, dbg, DBG_USER_DELAY, text);
}

JNIEXPORT jint JNICALL DEBUGER(EnableMonitorNet)(JNIEnv *env, jobject dbg, jlong h, jboolean enable) {
    INST;
    char text[STR];
    snprintf(text, STR, "monitor net %s: %s, authokey %s, %d events queued", enable ? "on" : "off",
             in->room >= 0 ? "logged in" : "logged out", g_key[0] ? "set" : "not set", in->nq);
    return show(env, dbg, DBG_NET, text);
}

/* which 0 saves playout, 1 saves record; switching off writes the file and names its id */
static jint save(JNIEnv *env, jobject dbg, jlong h, int which, int enable) {
    INST;
    char text[STR], name[STR], path[STR];
    const char *what = which ? "record" : "playout";
    if (!g_init) return EC_NOT_INIT;
    if (enable) {
        in->save_on[which] = 1;
        in->save_start[which] = in->ms;
        snprintf(text, STR, "save %s on", what);
    } else {
        if (!in->save_on[which]) return EC_STATE;
        in->save_on[which] = 0;
        snprintf(name, STR, "saved_%d.pcm", ++g_file_no);
        if (write_file(path, name, in->ms - in->save_start[which])) return EC_IO;
        snprintf(text, STR, "save %s off: file %d, %lld ms", what, g_file_no, in->ms - in->save_start[which]);
    }
    return show(env, dbg, which ? DBG_SAVE_RECORD : DBG_SAVE_PLAYOUT, text);
}

JNIEXPORT jint JNICALL DEBUGER(EnableSavePlayout)(JNIEnv *env, jobject dbg, jlong h, jboolean enable) {
    return save(env, dbg, h, 0, enable);
}

JNIEXPORT jint JNICALL DEBUGER(EnableSaveRecord)(JNIEnv *env, jobject dbg, jlong h, jboolean enable) {
    return save(env, dbg, h, 1, enable);
}

JNIEXPORT jint JNICALL DEBUGER(PlaySavedFile)(JNIEnv *env, jobject dbg, jlong h, jint id, jboolean play) {
    INST;
    char path[STR], text[STR];
    snprintf(path, STR, "%s/saved_%d.pcm", g_folder, id);
    if (!g_init || file_span(path) < 0) return EC_NO_FILE;
    in->play_saved = play ? id : 0;
    in->paused = 0;
    snprintf(text, STR, "play saved file %d: %s, %lld ms", id, play ? "on" : "off", file_span(path));
    return show(env, dbg, DBG_PLAY_SAVED, text);
}

JNIEXPORT jint JNICALL DEBUGER(PlayPause)(JNIEnv *env, jobject dbg, jlong h, jboolean pause) {
    INST;
    char text[STR];
    if (!in->play_saved) return EC_STATE;
    in->paused = pause;
    snprintf(text, STR, "saved file %d %s", in->play_saved, pause ? "paused" : "playing");
    return show(env, dbg, DBG_PAUSE, text);
}

/* ---- AudioToText: the engine's speech-to-text reaches the instance whose handle it carries ---- */

JNIEXPORT void JNICALL Java_com_dalravik_device_AudioToText_UpdateStatus(JNIEnv *env, jobject o, jlong h, jint cause) {
    struct inst *in = get(h);
    if (in) push(env, in, 0, RESP_STT_STATUS, cause, NULL);
}

JNIEXPORT void JNICALL Java_com_dalravik_device_AudioToText_CacheResult(JNIEnv *env, jobject o, jlong h, jstring text) {
    struct inst *in = get(h);
    if (in) push(env, in, 1, NOTIFY_STT_RESULT, 0, text);
}

JNIEXPORT void JNICALL Java_com_dalravik_device_AudioToText_CacheBufferAddress(JNIEnv *env, jobject o, jlong h, jobject buf) {
    struct inst *in = get(h);
    if (!in) return;
    in->stt_buf = (*env)->GetDirectBufferAddress(env, buf);
    in->stt_cap = (*env)->GetDirectBufferCapacity(env, buf);
}
