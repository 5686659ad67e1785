/*
 * Stand-in for the proprietary native conferencing engine that com.vc.jnilib.JniMethods loads.
 *
 * It is a plain stand-in: no conferencing, no network, no media. Every native method of
 * JniMethods is registered (JNI_OnLoad + RegisterNatives, one entry at a time) and answers a
 * neutral value (0, false, empty byte[] or String, null), except for a small engine state kept
 * here for the requests the app sends:
 *
 *   connect (ConnectServer / ConnectLast)  -> FSM 1 then 2, OnServerUpdate(result 0), properties
 *   login (LoginUser)                      -> FSM 3, rights, OnLogin(id, 0); empty login or
 *                                             password -> OnLogin(login, ACCESS_DENIED)
 *   logout (Logout)                        -> FSM 2, OnLogout(0, 0)
 *   call (MakeCallP2P / JoinConference / InviteAccept)
 *                                          -> FSM 4 then 5, accept or conference-created,
 *                                             hardware sender (and receiver) request
 *   hang-up (Hangup / RejectPeer)          -> FSM 6 then 3, hardware release, OnConferenceDeleted
 *   participants (UpdateConferencePeerList) -> in a conference: the own id and the call's peer;
 *                                             entering and leaving one: OnConferencePeersUpdated
 *   chat (SendChatMessage)                 -> OnChatMessageReceived with the sent message
 *   add contact (AddToContactList)         -> the peer joins the address book: OnPeerArrived,
 *                                             OnStatusEndUpdate(peer, ONLINE); address-book
 *                                             peers are ONLINE while logged in and are handed
 *                                             back by UpdateContactList
 *   remove contact (RemoveFromContactList) -> an address-book peer leaves it:
 *                                             OnPeerDeleted(peer, 0)
 *   ban list (AddToBanList / RemoveFromBanList / IsInBanList)
 *                                          -> a list of ids, answered while logged in;
 *                                             OnBanListUpdated on each change
 *   GetPeerId                              -> the id given (no aliases without a server)
 *   DisconnectServer                       -> call ended, FSM 0 (the server is kept for ConnectLast)
 *   OpenClient / CloseClient               -> the state is cleared
 *
 * FSM states as the Java side reads them: 0 not connected, 1 connecting, 2 connected,
 * 3 logged in, 4 call being set up, 5 in conference, 6 conference closing.
 *
 * The callback objects come from JniRegisterClass (RegisterClazz) and are kept as global
 * references keyed by their tag. Callbacks are made synchronously on the thread that made the
 * request, after the state lock is released; a Java exception thrown by a callback is printed
 * and cleared.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI_CLASS "com/vc/jnilib/JniMethods"

/* FSM states (see the top comment) */
enum { FSM_NONE = 0, FSM_CONNECTING = 1, FSM_CONNECTED = 2, FSM_LOGGED_IN = 3,
	FSM_CALL_SETUP = 4, FSM_CONFERENCE = 5, FSM_CONFERENCE_CLOSING = 6 };

/* LoginCallback.LoginResult / LogoutResult / LogoutCause */
#define LOGIN_OK 0
#define LOGIN_ACCESS_DENIED 3
#define LOGOUT_OK 0
#define LOGOUT_BY_REQUEST 0
/* TransportCallback.ServerUpdateResults.HANDSHAKE_OK */
#define HANDSHAKE_OK 0
/* ClientRights: call, start multiconference, add/delete contacts, call to mobile numbers */
#define RIGHTS_ALL (1 | 2 | 4 | 8)
/* UserStatus */
#define STATUS_LOGOFF 0
#define STATUS_ONLINE 1
#define STATUS_BUSY 2
/* CallRejectCause */
#define JOIN_INVALID_CONFERENCE 4
#define JOIN_OK 6
#define JOIN_REJECTED_BY_LOGOUT 9
#define JOIN_REJECTED_BY_LOCAL_RES 11
/* JniConferenceCreatedResult.Values.CONFERENCE_CREATED_OK */
#define CONFERENCE_CREATED_OK 1
/* JniConferenceType */
#define CT_PRIVATE 0
#define CT_MULTISTREAM 5
/* ChatV2MessageJni flags */
#define CHAT_F_SCOPE_GROUP 1
#define CHAT_F_SENT 8

/* Tags of the callback objects end with these names (IClassRegisterTag.getTag) */
#define CB_TRANSPORT "VSJActivityTransportHelper"
#define CB_LOGIN "VSJActivityLoginHelper"
#define CB_CONFERENCE "VSJActivityConferenceHelper"
#define CB_CHAT "VSJActivityChatHelper"
#define CB_PROPERTY "VSJActivityServerPropertyHelper"
#define CB_CONTACTS "VSJActivityContactsManager"
/* ParticipantRole.PR_COMMON */
#define PR_COMMON 0
/* ContactCallback.PeerArrivedCause.VSS_OK */
#define PEER_ARRIVED_OK 0
/* ContactCallback.OnPeerDeleted cause: deleted */
#define PEER_DELETED 0
#define MAX_AB 16

#define STR_MAX 512
#define MAX_CALLBACKS 16

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* the engine state */
static struct {
	int fsm;
	char host[STR_MAX];      /* server given to ConnectServer, kept for ConnectLast */
	int port;
	char my_id[STR_MAX];     /* logged-in id, login@host */
	char my_name[STR_MAX];   /* display name: the id up to '@' */
	char peer[STR_MAX];      /* peer of the current call ("" for a conference joined by id) */
	char conf_sid[STR_MAX];  /* conference joined by id */
	int conf_type;
	int sender_acquired;
	int receiver_acquired;
	long long chat_id;
	char ab[MAX_AB][STR_MAX]; /* address book: ids given to AddToContactList */
	int ab_count;
	char ban[MAX_AB][STR_MAX]; /* ban list: ids given to AddToBanList */
	int ban_count;
} g;

static struct {
	char tag[STR_MAX];
	jobject obj;
} g_cb[MAX_CALLBACKS];

/* ---- helpers ---- */

static void copy_str(char *dst, const char *src)
{
	snprintf(dst, STR_MAX, "%s", src ? src : "");
}

/* Java String to C (modified UTF-8); "" for null */
static void jstr(JNIEnv *env, jstring s, char *out)
{
	out[0] = 0;
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		if (c) {
			copy_str(out, c);
			(*env)->ReleaseStringUTFChars(env, s, c);
		}
	}
}

/* Java byte[] to C; "" for null */
static void jbytes(JNIEnv *env, jbyteArray a, char *out)
{
	out[0] = 0;
	if (a) {
		jsize n = (*env)->GetArrayLength(env, a);
		if (n > STR_MAX - 1)
			n = STR_MAX - 1;
		(*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
		out[n] = 0;
	}
}

static jbyteArray bytes(JNIEnv *env, const char *s)
{
	jsize n = (jsize) strlen(s);
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (a && n > 0)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
	return a;
}

static void check_exception(JNIEnv *env, const char *what)
{
	if ((*env)->ExceptionCheck(env)) {
		fprintf(stderr, "engine stand-in: exception in callback %s\n", what);
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static int fsm_get(void)
{
	pthread_mutex_lock(&g_lock);
	int s = g.fsm;
	pthread_mutex_unlock(&g_lock);
	return s;
}

/* the callback object whose tag ends with name, as a local reference (NULL if none) */
static jobject callback_object(JNIEnv *env, const char *name)
{
	jobject found = NULL;
	size_t ln = strlen(name);
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < MAX_CALLBACKS; i++) {
		size_t lt = strlen(g_cb[i].tag);
		if (g_cb[i].obj && lt >= ln && strcmp(g_cb[i].tag + lt - ln, name) == 0
				&& (lt == ln || g_cb[i].tag[lt - ln - 1] == '.')) {
			found = (*env)->NewLocalRef(env, g_cb[i].obj);
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	return found;
}

/* calls the void method name(sig) of the registered callback cb; skipped if not registered */
static void callback(JNIEnv *env, const char *cb, const char *name, const char *sig, ...)
{
	jobject obj = callback_object(env, cb);
	if (!obj) {
		fprintf(stderr, "engine stand-in: no %s registered for %s\n", cb, name);
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
	if (!m) {
		check_exception(env, name);
	} else {
		va_list ap;
		va_start(ap, sig);
		(*env)->CallVoidMethodV(env, obj, m, ap);
		va_end(ap);
		check_exception(env, name);
	}
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, obj);
}

static void callback_bytes(JNIEnv *env, const char *cb, const char *name, const char *text)
{
	jbyteArray a = bytes(env, text);
	callback(env, cb, name, "([B)V", a);
	(*env)->DeleteLocalRef(env, a);
}

/* moves the FSM to state and reports it through TransportCallback.OnFSMStateChanged */
static void fsm_set(JNIEnv *env, int state)
{
	pthread_mutex_lock(&g_lock);
	int old = g.fsm;
	g.fsm = state;
	pthread_mutex_unlock(&g_lock);
	if (old != state)
		callback(env, CB_TRANSPORT, "OnFSMStateChanged", "(II)V", (jint) old, (jint) state);
}

/* ---- engine requests ---- */

/* ends the current call: FSM 6, hardware released, FSM 3, OnConferencePeersUpdated,
 * OnConferenceDeleted */
static void end_call(JNIEnv *env)
{
	char peer[STR_MAX];
	pthread_mutex_lock(&g_lock);
	int sender = g.sender_acquired, receiver = g.receiver_acquired;
	copy_str(peer, g.peer);
	g.sender_acquired = g.receiver_acquired = 0;
	pthread_mutex_unlock(&g_lock);

	fsm_set(env, FSM_CONFERENCE_CLOSING);
	if (sender)
		callback(env, CB_CONFERENCE, "OnHardwareSenderRelease", "()V");
	if (receiver)
		callback_bytes(env, CB_CONFERENCE, "OnHardwareReceiverRelease", peer);

	pthread_mutex_lock(&g_lock);
	g.peer[0] = 0;
	g.conf_sid[0] = 0;
	g.conf_type = CT_PRIVATE;
	pthread_mutex_unlock(&g_lock);
	fsm_set(env, FSM_LOGGED_IN);
	callback(env, CB_CONFERENCE, "OnConferencePeersUpdated", "()V");
	callback(env, CB_CONFERENCE, "OnConferenceDeleted", "()V");
}

/* from FSM 4 into the conference: FSM 5, hardware sender request (and receiver for a peer),
 * OnConferencePeersUpdated */
static void enter_conference(JNIEnv *env)
{
	char peer[STR_MAX];
	pthread_mutex_lock(&g_lock);
	copy_str(peer, g.peer);
	g.sender_acquired = 1;
	g.receiver_acquired = peer[0] != 0;
	pthread_mutex_unlock(&g_lock);

	fsm_set(env, FSM_CONFERENCE);
	callback(env, CB_CONFERENCE, "OnHardwareSenderRequest", "()V");
	if (peer[0])
		callback_bytes(env, CB_CONFERENCE, "OnHardwareReceiverRequest", peer);
	callback(env, CB_CONFERENCE, "OnConferencePeersUpdated", "()V");
}

/* logged in -> connected: the call is ended first, then OnLogout */
static void do_logout(JNIEnv *env)
{
	if (fsm_get() >= FSM_CALL_SETUP)
		end_call(env);
	pthread_mutex_lock(&g_lock);
	g.my_id[0] = 0;
	g.my_name[0] = 0;
	pthread_mutex_unlock(&g_lock);
	fsm_set(env, FSM_CONNECTED);
	callback(env, CB_LOGIN, "OnLogout", "(II)V", (jint) LOGOUT_OK, (jint) LOGOUT_BY_REQUEST);
}

/* connects to host:port: a session on another server is logged out, then FSM 1, FSM 2,
 * OnServerUpdate(custom server, host, port, HANDSHAKE_OK) and the server properties update */
static jboolean do_connect(JNIEnv *env, const char *host, int port)
{
	if (!host[0])
		return JNI_FALSE;
	if (fsm_get() >= FSM_LOGGED_IN)
		do_logout(env);

	pthread_mutex_lock(&g_lock);
	copy_str(g.host, host);
	g.port = port;
	pthread_mutex_unlock(&g_lock);

	fsm_set(env, FSM_CONNECTING);
	fsm_set(env, FSM_CONNECTED);
	jbyteArray h = bytes(env, host);
	callback(env, CB_TRANSPORT, "OnServerUpdate", "(Z[BIIZZ)V",
			JNI_FALSE, h, (jint) port, (jint) HANDSHAKE_OK, JNI_FALSE, JNI_FALSE);
	(*env)->DeleteLocalRef(env, h);
	callback(env, CB_PROPERTY, "OnPropertiesUpdate", "()V");
	return JNI_TRUE;
}

static jint JNICALL n_OpenClient(JNIEnv *env, jobject self, jint renderMode, jboolean alwaysOpen)
{
	pthread_mutex_lock(&g_lock);
	memset(&g, 0, sizeof g);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

static void JNICALL n_CloseClient(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&g_lock);
	memset(&g, 0, sizeof g);
	pthread_mutex_unlock(&g_lock);
}

static void JNICALL n_JniRegisterClass(JNIEnv *env, jobject self, jobject object, jstring tag)
{
	char t[STR_MAX];
	jstr(env, tag, t);
	if (!object || !t[0])
		return;
	jobject ref = (*env)->NewGlobalRef(env, object);
	jobject old = NULL;
	int slot = -1;
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < MAX_CALLBACKS; i++) {
		if (g_cb[i].obj && strcmp(g_cb[i].tag, t) == 0) {
			slot = i;
			break;
		}
		if (!g_cb[i].obj && slot < 0)
			slot = i;
	}
	if (slot >= 0) {
		old = g_cb[slot].obj;
		copy_str(g_cb[slot].tag, t);
		g_cb[slot].obj = ref;
	}
	pthread_mutex_unlock(&g_lock);
	if (slot < 0) {
		fprintf(stderr, "engine stand-in: no room to register %s\n", t);
		(*env)->DeleteGlobalRef(env, ref);
	}
	if (old)
		(*env)->DeleteGlobalRef(env, old);
}

static void JNICALL n_JniUnregisterClass(JNIEnv *env, jobject self, jstring tag)
{
	char t[STR_MAX];
	jobject old = NULL;
	jstr(env, tag, t);
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < MAX_CALLBACKS; i++) {
		if (g_cb[i].obj && strcmp(g_cb[i].tag, t) == 0) {
			old = g_cb[i].obj;
			g_cb[i].obj = NULL;
			g_cb[i].tag[0] = 0;
			break;
		}
	}
	pthread_mutex_unlock(&g_lock);
	if (old)
		(*env)->DeleteGlobalRef(env, old);
}

static jboolean JNICALL n_ConnectServer(JNIEnv *env, jobject self, jstring address, jint port)
{
	char host[STR_MAX];
	jstr(env, address, host);
	return do_connect(env, host, port);
}

/* reconnects to the last server unless connected already */
static jboolean JNICALL n_ConnectLast(JNIEnv *env, jobject self)
{
	char host[STR_MAX];
	pthread_mutex_lock(&g_lock);
	int state = g.fsm, port = g.port;
	copy_str(host, g.host);
	pthread_mutex_unlock(&g_lock);
	if (state >= FSM_CONNECTED)
		return JNI_TRUE;
	return do_connect(env, host, port);
}

/* the transport goes down: the call and the session end with it, FSM 0; the server is kept
 * for ConnectLast */
static void JNICALL n_DisconnectServer(JNIEnv *env, jobject self)
{
	if (fsm_get() >= FSM_CALL_SETUP)
		end_call(env);
	pthread_mutex_lock(&g_lock);
	g.my_id[0] = 0;
	g.my_name[0] = 0;
	pthread_mutex_unlock(&g_lock);
	fsm_set(env, FSM_NONE);
}

static jbyteArray JNICALL n_GetServerAddress_ba(JNIEnv *env, jobject self)
{
	char host[STR_MAX];
	pthread_mutex_lock(&g_lock);
	copy_str(host, g.fsm >= FSM_CONNECTED ? g.host : "");
	pthread_mutex_unlock(&g_lock);
	return bytes(env, host);
}

static jint JNICALL n_GetServerDefaultPort(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&g_lock);
	int port = g.fsm >= FSM_CONNECTED ? g.port : 0;
	pthread_mutex_unlock(&g_lock);
	return port;
}

/*
 * Only when connected and not logged in. An empty login or password is refused with
 * OnLogin(login, ACCESS_DENIED). Otherwise the id is the login, with "@host" added when it has
 * no domain: OnUserLoginProcessing, FSM 3, OnRightsUpdated, OnLogin(id, USER_LOGGEDIN_OK).
 */
static jboolean JNICALL n_LoginUser(JNIEnv *env, jobject self, jstring login, jstring password,
		jboolean remeber, jboolean keepon)
{
	char user[STR_MAX], pass[STR_MAX], id[2 * STR_MAX], name[STR_MAX];
	jstr(env, login, user);
	jstr(env, password, pass);

	pthread_mutex_lock(&g_lock);
	int state = g.fsm;
	if (strchr(user, '@'))
		copy_str(id, user);
	else
		snprintf(id, sizeof id, "%s@%s", user, g.host);
	pthread_mutex_unlock(&g_lock);
	if (state != FSM_CONNECTED)
		return JNI_FALSE;

	jbyteArray empty = bytes(env, "");
	if (!user[0] || !pass[0]) {
		jbyteArray u = bytes(env, user);
		callback(env, CB_LOGIN, "OnLogin", "([BI[B[B)V", u, (jint) LOGIN_ACCESS_DENIED, empty, empty);
		(*env)->DeleteLocalRef(env, u);
		(*env)->DeleteLocalRef(env, empty);
		return JNI_TRUE;
	}

	copy_str(name, id);
	char *at = strchr(name, '@');
	if (at)
		*at = 0;
	jbyteArray u = bytes(env, user);
	callback(env, CB_LOGIN, "OnUserLoginProcessing", "([B[B)V", u, empty);
	(*env)->DeleteLocalRef(env, u);

	pthread_mutex_lock(&g_lock);
	copy_str(g.my_id, id);
	copy_str(g.my_name, name);
	pthread_mutex_unlock(&g_lock);
	fsm_set(env, FSM_LOGGED_IN);
	callback(env, CB_LOGIN, "OnRightsUpdated", "(I)V", (jint) RIGHTS_ALL);
	jbyteArray i = bytes(env, id);
	callback(env, CB_LOGIN, "OnLogin", "([BI[B[B)V", i, (jint) LOGIN_OK, empty, empty);
	(*env)->DeleteLocalRef(env, i);
	(*env)->DeleteLocalRef(env, empty);
	return JNI_TRUE;
}

static jboolean JNICALL n_Logout(JNIEnv *env, jobject self, jboolean forget)
{
	if (fsm_get() < FSM_LOGGED_IN)
		return JNI_FALSE;
	do_logout(env);
	return JNI_TRUE;
}

/* the logged-in user's fields, "" when not logged in */
static jbyteArray my_field(JNIEnv *env, int which)
{
	char v[STR_MAX] = "";
	pthread_mutex_lock(&g_lock);
	if (g.fsm >= FSM_LOGGED_IN) {
		if (which == 0) {
			copy_str(v, g.my_id);
		} else if (which == 1) {
			copy_str(v, g.my_name);
		} else {
			const char *at = strchr(g.my_id, '@');
			copy_str(v, at ? at + 1 : "");
		}
	}
	pthread_mutex_unlock(&g_lock);
	return bytes(env, v);
}

static jbyteArray JNICALL n_GetLogin_ba(JNIEnv *env, jobject self)
{
	return my_field(env, 0);
}

static jbyteArray JNICALL n_GetProfileDisplayName_ba(JNIEnv *env, jobject self)
{
	return my_field(env, 1);
}

static jbyteArray JNICALL n_GetDomain_ba(JNIEnv *env, jobject self)
{
	return my_field(env, 2);
}

/* the own display name for the own id, "" for any other peer */
static jbyteArray JNICALL n_GetDisplayName_ba(JNIEnv *env, jobject self, jbyteArray login)
{
	char who[STR_MAX];
	jbytes(env, login, who);
	int mine;
	pthread_mutex_lock(&g_lock);
	mine = g.fsm >= FSM_LOGGED_IN && who[0] && strcmp(who, g.my_id) == 0;
	pthread_mutex_unlock(&g_lock);
	return mine ? my_field(env, 1) : bytes(env, "");
}

static jint JNICALL n_GetFSMState(JNIEnv *env, jobject self)
{
	return fsm_get();
}

static jint JNICALL n_GetRights(JNIEnv *env, jobject self)
{
	return fsm_get() >= FSM_LOGGED_IN ? RIGHTS_ALL : 0;
}

/* index of id in list (the address book or the ban list) or -1; called with g_lock held */
static int id_index(char list[][STR_MAX], int count, const char *id)
{
	for (int i = 0; i < count; i++)
		if (strcmp(list[i], id) == 0)
			return i;
	return -1;
}

/* drops list[i], keeping the order of the rest; called with g_lock held */
static void id_drop(char list[][STR_MAX], int *count, int i)
{
	memmove(list[i], list[i + 1], (size_t) (--*count - i) * STR_MAX);
}

/* ContactCallback.OnStatusEndUpdate for one peer */
static void status_update(JNIEnv *env, const char *id, int status)
{
	jclass b = (*env)->FindClass(env, "[B");
	jobjectArray ids = (*env)->NewObjectArray(env, 1, b, NULL);
	jbyteArray i = bytes(env, id);
	(*env)->SetObjectArrayElement(env, ids, 0, i);
	jbyteArray states = (*env)->NewByteArray(env, 1);
	jbyte s = (jbyte) status;
	(*env)->SetByteArrayRegion(env, states, 0, 1, &s);
	callback(env, CB_CONTACTS, "OnStatusEndUpdate", "([[B[BZ)V", ids, states, JNI_FALSE);
	(*env)->DeleteLocalRef(env, states);
	(*env)->DeleteLocalRef(env, i);
	(*env)->DeleteLocalRef(env, ids);
	(*env)->DeleteLocalRef(env, b);
}

/* logged in: a new peer joins the address book, OnPeerArrived(id, "", OK), then its status
 * ONLINE; a peer already there is accepted again without callbacks */
static jboolean ab_add(JNIEnv *env, const char *id)
{
	if (!id[0] || fsm_get() < FSM_LOGGED_IN)
		return JNI_FALSE;
	int added = 0;
	pthread_mutex_lock(&g_lock);
	if (id_index(g.ab, g.ab_count, id) < 0 && g.ab_count < MAX_AB) {
		copy_str(g.ab[g.ab_count++], id);
		added = 1;
	}
	pthread_mutex_unlock(&g_lock);
	if (added) {
		jbyteArray i = bytes(env, id), n = bytes(env, "");
		callback(env, CB_CONTACTS, "OnPeerArrived", "([B[BI)V", i, n, (jint) PEER_ARRIVED_OK);
		(*env)->DeleteLocalRef(env, i);
		(*env)->DeleteLocalRef(env, n);
		status_update(env, id, STATUS_ONLINE);
	}
	return JNI_TRUE;
}

/* logged in: id joins (add) or leaves the ban list, OnBanListUpdated when it changed; an empty
 * id is refused */
static jboolean ban_set(JNIEnv *env, jstring login, int add)
{
	char id[STR_MAX];
	jstr(env, login, id);
	if (!id[0] || fsm_get() < FSM_LOGGED_IN)
		return JNI_FALSE;
	int changed = 0;
	pthread_mutex_lock(&g_lock);
	int i = id_index(g.ban, g.ban_count, id);
	if (add && i < 0 && g.ban_count < MAX_AB) {
		copy_str(g.ban[g.ban_count++], id);
		changed = 1;
	} else if (!add && i >= 0) {
		id_drop(g.ban, &g.ban_count, i);
		changed = 1;
	}
	pthread_mutex_unlock(&g_lock);
	if (changed)
		callback(env, CB_CONTACTS, "OnBanListUpdated", "()V");
	return JNI_TRUE;
}

/* adds a PeerDescription(id, ONLINE, "", false) to list for each address-book peer */
static jobject ab_fill(JNIEnv *env, jobject list)
{
	char ab[MAX_AB][STR_MAX];
	int n;
	pthread_mutex_lock(&g_lock);
	n = g.fsm >= FSM_LOGGED_IN ? g.ab_count : 0;
	memcpy(ab, g.ab, sizeof ab);
	pthread_mutex_unlock(&g_lock);
	if (!list || n == 0)
		return list;
	jclass pd = (*env)->FindClass(env, "com/vc/data/contacts/PeerDescription");
	jclass al = (*env)->GetObjectClass(env, list);
	jmethodID ctor = pd ? (*env)->GetMethodID(env, pd, "<init>", "(Ljava/lang/String;ILjava/lang/String;Z)V") : NULL;
	jmethodID add = (*env)->GetMethodID(env, al, "add", "(Ljava/lang/Object;)Z");
	if (!ctor || !add) {
		check_exception(env, "UpdateContactList");
		return list;
	}
	jstring empty = (*env)->NewStringUTF(env, "");
	for (int k = 0; k < n; k++) {
		jstring id = (*env)->NewStringUTF(env, ab[k]);
		jobject peer = (*env)->NewObject(env, pd, ctor, id, (jint) STATUS_ONLINE, empty, JNI_FALSE);
		if (peer)
			(*env)->CallBooleanMethod(env, list, add, peer);
		check_exception(env, "UpdateContactList");
		(*env)->DeleteLocalRef(env, peer);
		(*env)->DeleteLocalRef(env, id);
	}
	(*env)->DeleteLocalRef(env, empty);
	(*env)->DeleteLocalRef(env, al);
	(*env)->DeleteLocalRef(env, pd);
	return list;
}

/* in a conference: adds a PeerConference(id, PR_COMMON, broadcast, false, false, false) to list
 * for the own id and the call's peer (only the own id for a conference joined by id) */
static jboolean conf_fill(JNIEnv *env, jobject list)
{
	char ids[2][STR_MAX];
	int n = 0;
	pthread_mutex_lock(&g_lock);
	if (g.fsm == FSM_CONFERENCE) {
		copy_str(ids[n++], g.my_id);
		if (g.peer[0])
			copy_str(ids[n++], g.peer);
	}
	pthread_mutex_unlock(&g_lock);
	if (!list || n == 0)
		return JNI_FALSE;
	jclass pc = (*env)->FindClass(env, "com/vc/data/contacts/PeerConference");
	jclass al = (*env)->GetObjectClass(env, list);
	jmethodID ctor = pc ? (*env)->GetMethodID(env, pc, "<init>", "(Ljava/lang/String;IZZZZ)V") : NULL;
	jmethodID add = (*env)->GetMethodID(env, al, "add", "(Ljava/lang/Object;)Z");
	if (!ctor || !add) {
		check_exception(env, "UpdateConferencePeerList");
		return JNI_FALSE;
	}
	for (int k = 0; k < n; k++) {
		jstring id = (*env)->NewStringUTF(env, ids[k]);
		jobject peer = (*env)->NewObject(env, pc, ctor, id, (jint) PR_COMMON, JNI_TRUE,
				JNI_FALSE, JNI_FALSE, JNI_FALSE);
		if (peer)
			(*env)->CallBooleanMethod(env, list, add, peer);
		check_exception(env, "UpdateConferencePeerList");
		(*env)->DeleteLocalRef(env, peer);
		(*env)->DeleteLocalRef(env, id);
	}
	(*env)->DeleteLocalRef(env, al);
	(*env)->DeleteLocalRef(env, pc);
	return JNI_TRUE;
}

/* own id: online, busy in a call; address-book peers: online; other peers: LOGOFF (no
 * presence without a server) */
static jint JNICALL n_GetStatus(JNIEnv *env, jobject self, jstring login, jboolean cache)
{
	char who[STR_MAX];
	jstr(env, login, who);
	int status = STATUS_LOGOFF;
	pthread_mutex_lock(&g_lock);
	if (g.fsm >= FSM_LOGGED_IN && who[0] && strcmp(who, g.my_id) == 0)
		status = g.fsm >= FSM_CALL_SETUP ? STATUS_BUSY : STATUS_ONLINE;
	else if (g.fsm >= FSM_LOGGED_IN && id_index(g.ab, g.ab_count, who) >= 0)
		status = STATUS_ONLINE;
	pthread_mutex_unlock(&g_lock);
	return status;
}

/* logged in and idle: FSM 4, the peer accepts at once (OnAcceptReceived), then the conference */
static jboolean JNICALL n_MakeCallP2P(JNIEnv *env, jobject self, jstring peerId, jboolean need_video)
{
	char peer[STR_MAX];
	jstr(env, peerId, peer);
	if (!peer[0] || fsm_get() != FSM_LOGGED_IN)
		return JNI_FALSE;
	pthread_mutex_lock(&g_lock);
	copy_str(g.peer, peer);
	g.conf_sid[0] = 0;
	g.conf_type = CT_PRIVATE;
	pthread_mutex_unlock(&g_lock);

	fsm_set(env, FSM_CALL_SETUP);
	jbyteArray p = bytes(env, peer), c = bytes(env, "");
	callback(env, CB_CONFERENCE, "OnAcceptReceived", "([B[B)V", p, c);
	(*env)->DeleteLocalRef(env, p);
	(*env)->DeleteLocalRef(env, c);
	enter_conference(env);
	return JNI_TRUE;
}

/* logged in and idle: FSM 4, OnConferenceCreated(OK), the conference; returns a CallRejectCause */
static jint JNICALL n_JoinConference(JNIEnv *env, jobject self, jstring sid)
{
	char conf[STR_MAX];
	jstr(env, sid, conf);
	int state = fsm_get();
	if (!conf[0])
		return JOIN_INVALID_CONFERENCE;
	if (state < FSM_LOGGED_IN)
		return JOIN_REJECTED_BY_LOGOUT;
	if (state > FSM_LOGGED_IN)
		return JOIN_REJECTED_BY_LOCAL_RES;
	pthread_mutex_lock(&g_lock);
	g.peer[0] = 0;
	copy_str(g.conf_sid, conf);
	g.conf_type = CT_MULTISTREAM;
	pthread_mutex_unlock(&g_lock);

	fsm_set(env, FSM_CALL_SETUP);
	callback(env, CB_CONFERENCE, "OnConferenceCreated", "(I)V", (jint) CONFERENCE_CREATED_OK);
	enter_conference(env);
	return JOIN_OK;
}

/*
 * Accepts the invite of an incoming call (no invite comes from this stand-in, so it accepts
 * whenever logged in and not in a conference): the conference is entered.
 */
static jboolean JNICALL n_InviteAccept(JNIEnv *env, jobject self)
{
	int state = fsm_get();
	if (state != FSM_LOGGED_IN && state != FSM_CALL_SETUP)
		return JNI_FALSE;
	fsm_set(env, FSM_CALL_SETUP);
	enter_conference(env);
	return JNI_TRUE;
}

/* rejects an incoming call (logged in, not in a conference): the pending call ends */
static jboolean JNICALL n_RejectPeer(JNIEnv *env, jobject self, jstring peerId)
{
	int state = fsm_get();
	if (state != FSM_LOGGED_IN && state != FSM_CALL_SETUP)
		return JNI_FALSE;
	fsm_set(env, FSM_LOGGED_IN);
	callback(env, CB_CONFERENCE, "OnConferenceDeleted", "()V");
	return JNI_TRUE;
}

static jboolean JNICALL n_Hangup(JNIEnv *env, jobject self, jboolean force)
{
	if (fsm_get() < FSM_CALL_SETUP)
		return JNI_FALSE;
	end_call(env);
	return JNI_TRUE;
}

/* the conference joined by id while in a call, else "" */
static jbyteArray JNICALL n_GetConferenceSID_ba(JNIEnv *env, jobject self)
{
	char v[STR_MAX];
	pthread_mutex_lock(&g_lock);
	copy_str(v, g.fsm >= FSM_CALL_SETUP ? g.conf_sid : "");
	pthread_mutex_unlock(&g_lock);
	return bytes(env, v);
}

static jbyteArray JNICALL n_GetConferenceName_ba(JNIEnv *env, jobject self)
{
	return n_GetConferenceSID_ba(env, self);
}

static jint JNICALL n_GetConferenceType(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&g_lock);
	int t = g.fsm >= FSM_CALL_SETUP ? g.conf_type : CT_PRIVATE;
	pthread_mutex_unlock(&g_lock);
	return t;
}

/*
 * Logged in, with a target (peer or group chat) and a text: the message comes back through
 * ChatCallback.OnChatMessageReceived as sent from the own id to the target (flags SENT, and
 * SCOPE_GROUP for a group chat).
 */
static jboolean JNICALL n_SendChatMessage(JNIEnv *env, jobject self, jobject m)
{
	if (!m || fsm_get() < FSM_LOGGED_IN)
		return JNI_FALSE;
	jclass cls = (*env)->GetObjectClass(env, m);
	jmethodID getText = (*env)->GetMethodID(env, cls, "getText_ba", "()[B");
	jmethodID getChat = getText ? (*env)->GetMethodID(env, cls, "getChatId_ba", "()[B") : NULL;
	jmethodID isGroup = getChat ? (*env)->GetMethodID(env, cls, "isMultiRecipient", "()Z") : NULL;
	jmethodID ctor = isGroup ? (*env)->GetMethodID(env, cls, "<init>",
			"(JI[B[B[B[BJILcom/vc/jnilib/data/FilePreviewJni;I)V") : NULL;
	if (!ctor) {
		check_exception(env, "SendChatMessage");
		(*env)->DeleteLocalRef(env, cls);
		return JNI_FALSE;
	}
	jbyteArray text = (jbyteArray) (*env)->CallObjectMethod(env, m, getText);
	check_exception(env, "getText_ba");
	jbyteArray chat = (jbyteArray) (*env)->CallObjectMethod(env, m, getChat);
	check_exception(env, "getChatId_ba");
	jboolean group = (*env)->CallBooleanMethod(env, m, isGroup);
	check_exception(env, "isMultiRecipient");
	jboolean sent = JNI_FALSE;
	if (text && chat && (*env)->GetArrayLength(env, chat) > 0) {
		struct timespec ts;
		clock_gettime(CLOCK_REALTIME, &ts);
		jlong now = (jlong) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
		pthread_mutex_lock(&g_lock);
		jlong id = (jlong) ++g.chat_id;
		pthread_mutex_unlock(&g_lock);
		jbyteArray from = my_field(env, 0);
		jint flags = CHAT_F_SENT | (group ? CHAT_F_SCOPE_GROUP : 0);
		/* (id, plain text, chat id, sender, destination, text, time, flags, no preview, no attributes) */
		jobject msg = (*env)->NewObject(env, cls, ctor, id, (jint) 0, chat, from, chat, text, now,
				flags, (jobject) NULL, (jint) 0);
		check_exception(env, "ChatV2MessageJni");
		if (msg) {
			callback(env, CB_CHAT, "OnChatMessageReceived", "(Lcom/vc/jnilib/data/ChatV2MessageJni;)V", msg);
			(*env)->DeleteLocalRef(env, msg);
			sent = JNI_TRUE;
		}
		(*env)->DeleteLocalRef(env, from);
	}
	if (text)
		(*env)->DeleteLocalRef(env, text);
	if (chat)
		(*env)->DeleteLocalRef(env, chat);
	(*env)->DeleteLocalRef(env, cls);
	return sent;
}

/* ---- neutral answers for the other native methods ----
 * byte[] answers are empty, except pictures and audio data, which are null: their callers
 * read null as "none" (GetAudioData's caller would throw on an empty array). The id lists
 * (peers, search results, ban list) are empty arrays; GetPhoneList hands back the list it was
 * given, UpdateContactList adds the address book to it. */

/* an empty byte[][] */
static jobjectArray empty_list(JNIEnv *env)
{
	jclass b = (*env)->FindClass(env, "[B");
	jobjectArray a = b ? (*env)->NewObjectArray(env, 0, b, NULL) : NULL;
	if (b)
		(*env)->DeleteLocalRef(env, b);
	return a;
}

static void JNICALL n_PrepareJni(JNIEnv *env, jobject self, jstring pathWritableDirectory, jstring pathTemporaryDirectory, jstring uuid, jstring applicationVersion, jobject assets, jint androidVersion, jint jniConfigFlags) { }
static jboolean JNICALL n_InitAudioEngine(JNIEnv *env, jobject self, jboolean on, jint engine, jint rate, jint samplesPerChannel, jint awaitBufferMs, jint deviceIn, jint deviceOut, jint flags) { return JNI_FALSE; }
static void JNICALL n_SwitchOffAudioEngine(JNIEnv *env, jobject self, jboolean on, jint engine, jint deviceIn, jint deviceOut) { }
static jobject JNICALL n_GetAudioRoutingObject(JNIEnv *env, jobject self, jboolean input) { return NULL; }
static jboolean JNICALL n_OnAudioRecordReady(JNIEnv *env, jobject self, jbyteArray data, jint off, jint len) { return JNI_FALSE; }
static jboolean JNICALL n_OnVideoRecordReady(JNIEnv *env, jobject self, jbyteArray data, jint world_rotation_120, jint source_width, jint source_height, jint fps, jint flags) { return JNI_FALSE; }
static jboolean JNICALL n_OnVideoRecordReady21_YUV_420_888(JNIEnv *env, jobject self, jobject Y_in, jint Y_rowstride, jint Y_step, jobject U_in, jint U_rowstride, jint U_step, jobject V_in, jint V_rowstride, jint V_step, jint world_rotation_120, jint source_width, jint source_height, jint fps, jint flags) { return JNI_FALSE; }
static jboolean JNICALL n_OnVideoScreenImageReady(JNIEnv *env, jobject self, jobject data, jint width, jint height, jint stride, jint capfrom, jint capmode) { return JNI_FALSE; }
static jint JNICALL n_GetRating(JNIEnv *env, jobject self) { return 0; }
static jbyteArray JNICALL n_GetFirstName_ba(JNIEnv *env, jobject self, jbyteArray login) { return (*env)->NewByteArray(env, 0); }
static jbyteArray JNICALL n_GetLastName_ba(JNIEnv *env, jobject self, jbyteArray login) { return (*env)->NewByteArray(env, 0); }
static jbyteArray JNICALL n_GetPhone_ba(JNIEnv *env, jobject self, jbyteArray login) { return (*env)->NewByteArray(env, 0); }
static jbyteArray JNICALL n_GetCompany_ba(JNIEnv *env, jobject self, jbyteArray login) { return (*env)->NewByteArray(env, 0); }
static jbyteArray JNICALL n_GetTariffName_ba(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
static jbyteArray JNICALL n_GetPicture(JNIEnv *env, jobject self, jstring login, jboolean b_default) { return NULL; }
static jobject JNICALL n_GetProfile(JNIEnv *env, jobject self, jstring login) { return NULL; }
static jboolean JNICALL n_SetMyPicture(JNIEnv *env, jobject self, jbyteArray data) { return JNI_FALSE; }
static jboolean JNICALL n_SetDefaultAvatar(JNIEnv *env, jobject self, jbyteArray data) { return JNI_FALSE; }
static jbyteArray JNICALL n_GetMyPicture(JNIEnv *env, jobject self) { return NULL; }
static jbyteArray JNICALL n_GetThumbnail(JNIEnv *env, jobject self, jstring login, jint size, jint orient) { return NULL; }
static void JNICALL n_SetThumbnail(JNIEnv *env, jobject self, jstring login, jint size, jint orient, jbyteArray data) { }
static void JNICALL n_LoadFont(JNIEnv *env, jobject self, jstring name, jbyteArray data) { }
static jboolean JNICALL n_SaveProfile(JNIEnv *env, jobject self, jstring firstName, jstring lastName, jstring midleName, jstring phone, jstring mail, jstring company) { return JNI_FALSE; }
static jboolean JNICALL n_SayReplica(JNIEnv *env, jobject self, jboolean allways_en) { return JNI_FALSE; }
static void JNICALL n_FileLog_ba(JNIEnv *env, jobject self, jint type, jstring tag, jbyteArray msg) { }
static void JNICALL n_FileLogFlush(JNIEnv *env, jobject self) { }
static void JNICALL n_FileLogTune(JNIEnv *env, jobject self, jint fsize, jint portion, jint timeout, jint recycler) { }
static jboolean JNICALL n_FileLogOpen(JNIEnv *env, jobject self, jstring path) { return JNI_FALSE; }
static void JNICALL n_FileLogSetLevels(JNIEnv *env, jobject self, jint hi, jint lo) { }
static void JNICALL n_FileLogClose(JNIEnv *env, jobject self) { }
static jint JNICALL n_GetAutoLoginType_i(JNIEnv *env, jobject self) { return 0; }
static jbyteArray JNICALL n_GetLoginSessionKey_ba(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
static jboolean JNICALL n_ConnectService(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_AcceptPeer(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static jboolean JNICALL n_KickPeer(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static jboolean JNICALL n_AcceptRole(JNIEnv *env, jobject self, jstring peerId, jint roles) { return JNI_FALSE; }
static jboolean JNICALL n_RejectRole(JNIEnv *env, jobject self, jstring peerId, jint roles) { return JNI_FALSE; }
static jboolean JNICALL n_InviteRequest(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static jboolean JNICALL n_InvitePeer(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static jboolean JNICALL n_InvitePeerIds(JNIEnv *env, jobject self, jobjectArray peerIds) { return JNI_FALSE; }
static jboolean JNICALL n_InviteToPodium(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static jboolean JNICALL n_GotoPodium(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_LeaveFromPodium(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_GetRoleInfo(JNIEnv *env, jobject self, jbyteArray peerId, jbyteArray role, jobject out) { return JNI_FALSE; }
static jbyteArray JNICALL n_GetSID_ba(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
static void JNICALL n_SDL_Native_Init(JNIEnv *env, jobject self, jclass context_class) { }
static void JNICALL n_SetHardwareCapabilites(JNIEnv *env, jobject self, jint video_res, jint video_fps, jboolean screen) { }
static void JNICALL n_SetNetworkType(JNIEnv *env, jobject self, jint type, jint subtype, jint mcc, jint mnc, jboolean roaming) { }
static jbyteArray JNICALL n_GetConferenceOwner_ba(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
static jobjectArray JNICALL n_GetPeerList_ba(JNIEnv *env, jobject self) { return empty_list(env); }
static jobjectArray JNICALL n_GetSearchResults_ba(JNIEnv *env, jobject self) { return empty_list(env); }
static jobjectArray JNICALL n_GetBanList_ba(JNIEnv *env, jobject self) { return empty_list(env); }
/* an id is its own origin id (no aliases without a server) */
static jbyteArray JNICALL n_GetPeerId_ba(JNIEnv *env, jobject self, jbyteArray peerId) { char id[STR_MAX]; jbytes(env, peerId, id); return bytes(env, id); }
static jboolean JNICALL n_AddToContactList_ba(JNIEnv *env, jobject self, jbyteArray login) { char id[STR_MAX]; jbytes(env, login, id); return ab_add(env, id); }
static jbyteArray JNICALL n_GetShortPeerId_ba(JNIEnv *env, jobject self, jbyteArray peerId) { return (*env)->NewByteArray(env, 0); }
static jboolean JNICALL n_AddToContactList_1(JNIEnv *env, jobject self, jobjectArray login) { return JNI_FALSE; }
static jboolean JNICALL n_AddToContactList_2(JNIEnv *env, jobject self, jobjectArray login, jobjectArray phone) { return JNI_FALSE; }
static void JNICALL n_SDL_Native_Resume(JNIEnv *env, jobject self) { }
static void JNICALL n_SDL_Native_LowMemory(JNIEnv *env, jobject self) { }
static void JNICALL n_SDL_View_Update(JNIEnv *env, jobject self, jint x, jint y, jint width, jint height, jfloat scale) { }
static jobject JNICALL n_GetPhoneList(JNIEnv *env, jobject self, jstring login, jobject out) { return out; }
static jboolean JNICALL n_MakeConferenceRoom_ba(JNIEnv *env, jobject self, jint type, jboolean accent, jobjectArray pn, jbyteArray sid, jbyteArray name) { return JNI_FALSE; }
static jboolean JNICALL n_AddToExternalContactList_1(JNIEnv *env, jobject self, jstring phone, jstring name) { return JNI_FALSE; }
static jboolean JNICALL n_ApplyAudioAction(JNIEnv *env, jobject self, jboolean out, jint act, jlong addr) { return JNI_FALSE; }
static void JNICALL n_MuteAudioStream(JNIEnv *env, jobject self, jboolean in, jboolean out) { }
static jboolean JNICALL n_ChangePassword(JNIEnv *env, jobject self, jstring login, jstring oldpass, jstring newpass, jboolean savenew) { return JNI_FALSE; }
static void JNICALL n_SetStateVar(JNIEnv *env, jobject self, jint var, jint value) { }
static jint JNICALL n_GetStateVarInt(JNIEnv *env, jobject self, jint var) { return 0; }
static jbyteArray JNICALL n_GetPropertyByteArray(JNIEnv *env, jobject self, jbyteArray key) { return (*env)->NewByteArray(env, 0); }
static jboolean JNICALL n_AddDeviceProperty(JNIEnv *env, jobject self, jstring key, jstring value) { return JNI_FALSE; }
static jboolean JNICALL n_ResetDeviceProperties(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_SendDevicePropertiesLogin(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_SendDevicePropertiesConf(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_SlideShowStop(JNIEnv *env, jobject self, jstring groupId) { return JNI_FALSE; }
static jboolean JNICALL n_ParseVisicallUri_native(JNIEnv *env, jobject self, jstring ask, jobject urlProtocolForVisicall) { return JNI_FALSE; }
static jbyteArray JNICALL n_GetAudioData(JNIEnv *env, jobject self, jint count2cap_or_count2play) { return NULL; }
static jbyteArray JNICALL n_GetHardwareCapabilities_ba(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
static jobject JNICALL n_UpdateContactList_1(JNIEnv *env, jobject self, jobject contactsList) { return ab_fill(env, contactsList); }
static jobject JNICALL n_UpdateContactList_2(JNIEnv *env, jobject self, jobject contactsList, jint flags) { return ab_fill(env, contactsList); }
static jint JNICALL n_GetConferenceMaxParticipants(JNIEnv *env, jobject self) { return 0; }
static jint JNICALL n_GetConferenceRolePublic(JNIEnv *env, jobject self) { return 0; }
static void JNICALL n_SetEchoCancel(JNIEnv *env, jobject self, jboolean off) { }
static jint JNICALL n_GetConferenceSubType(JNIEnv *env, jobject self) { return 0; }
static jint JNICALL n_SetMediaCodecs(JNIEnv *env, jobject self, jobjectArray videoCodecs, jint audioCodec, jboolean screenshare) { return 0; }
static jboolean JNICALL n_UpdateConferencePeerList(JNIEnv *env, jobject self, jobject conferencePeerList) { return conf_fill(env, conferencePeerList); }
static jstring JNICALL n_GetLibraryBuild(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
static jint JNICALL n_GetConferencePeerLimit(JNIEnv *env, jobject self, jint limitType) { return 0; }
static void JNICALL n_StopEchoDebug(JNIEnv *env, jobject self) { }
static void JNICALL n_BeginDisplayEnumerate(JNIEnv *env, jobject self) { }
static void JNICALL n_CardboardBeginFrame(JNIEnv *env, jobject self) { }
static jintArray JNICALL n_GetBandwidthPair(JNIEnv *env, jobject self) { return NULL; }
static void JNICALL n_StartEchoDebug(JNIEnv *env, jobject self, jstring tmp_path) { }
static void JNICALL n_CardboardWaitCam(JNIEnv *env, jobject self) { }
static jint JNICALL n_GetCameraPreviewSizeIndex(JNIEnv *env, jobject self) { return 0; }
static void JNICALL n_PushCameraResolution(JNIEnv *env, jobject self, jint width, jint height, jint index, jint fps) { }
static void JNICALL n_CardboardEnable(JNIEnv *env, jobject self, jboolean on) { }
static void JNICALL n_AudioSessionDone(JNIEnv *env, jobject self) { }
static void JNICALL n_PushDisplayMode(JNIEnv *env, jobject self, jint i_width, jint i_height, jfloat f_pixels_per_mm) { }
static void JNICALL n_CardboardEndFrame(JNIEnv *env, jobject self) { }
/* logged in and id in the address book: it leaves it, OnPeerDeleted(id, deleted); else false */
static jboolean JNICALL n_RemoveFromContactList(JNIEnv *env, jobject self, jstring login)
{
	char id[STR_MAX];
	jstr(env, login, id);
	int i = -1;
	pthread_mutex_lock(&g_lock);
	if (g.fsm >= FSM_LOGGED_IN && (i = id_index(g.ab, g.ab_count, id)) >= 0)
		id_drop(g.ab, &g.ab_count, i);
	pthread_mutex_unlock(&g_lock);
	if (i < 0)
		return JNI_FALSE;
	jbyteArray b = bytes(env, id);
	callback(env, CB_CONTACTS, "OnPeerDeleted", "([BI)V", b, (jint) PEER_DELETED);
	(*env)->DeleteLocalRef(env, b);
	return JNI_TRUE;
}
static jboolean JNICALL n_RemoveFromExternalContactList(JNIEnv *env, jobject self, jstring phone) { return JNI_FALSE; }
static void JNICALL n_EndDisplayEnumerate(JNIEnv *env, jobject self) { }
static jboolean JNICALL n_AddToExternalContactList_2(JNIEnv *env, jobject self, jobjectArray phone, jobjectArray names) { return JNI_FALSE; }
static void JNICALL n_BeginCameraEnumerate(JNIEnv *env, jobject self, jboolean raw) { }
static jboolean JNICALL n_SetPeerDisplayName(JNIEnv *env, jobject self, jstring peerName, jstring displayName) { return JNI_FALSE; }
static void JNICALL n_SetProximity(JNIEnv *env, jobject self, jboolean value) { }
static void JNICALL n_EndCameraEnumerate(JNIEnv *env, jobject self) { }
static void JNICALL n_CardboardDrawCam(JNIEnv *env, jobject self, jint eye_selector) { }
static void JNICALL n_CardboardDrawEye(JNIEnv *env, jobject self, jint eye_selector) { }
static void JNICALL n_SDL_View_Pause(JNIEnv *env, jobject self) { }
static jboolean JNICALL n_SendCommandCameraFlash(JNIEnv *env, jobject self, jstring toLogin, jboolean on) { return JNI_FALSE; }
static jboolean JNICALL n_SendCommandShowTarget(JNIEnv *env, jobject self, jstring toLogin, jint x, jint y) { return JNI_FALSE; }
static jboolean JNICALL n_SendCommandExpertMode(JNIEnv *env, jobject self, jstring toLogin, jboolean on) { return JNI_FALSE; }
static jboolean JNICALL n_SetMyStatus(JNIEnv *env, jobject self, jint flag) { return JNI_FALSE; }
static jboolean JNICALL n_SetUiCapabilites(JNIEnv *env, jobject self, jboolean unlimited_chat_size, jboolean unlimited_chat_frequency, jboolean icon_chat_animated, jboolean idle_icons) { return JNI_FALSE; }
static jint JNICALL n_GetTarifRestr(JNIEnv *env, jobject self) { return 0; }
static jboolean JNICALL n_SendCommandRotate(JNIEnv *env, jobject self, jstring toLogin, jint r) { return JNI_FALSE; }
static void JNICALL n_SetVideoCapturerCapabilites(JNIEnv *env, jobject self, jboolean front, jboolean back, jboolean anyorientation, jint maxfps) { }
static jboolean JNICALL n_SetRegId(JNIEnv *env, jobject self, jstring id, jstring platform, jboolean voip) { return JNI_FALSE; }
static jstring JNICALL n_GetLibraryAbi(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
static void JNICALL n_SDL_View_Resume(JNIEnv *env, jobject self) { }
static void JNICALL n_SDL_Native_Accel(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat pressure) { }
static jboolean JNICALL n_AnswerRole(JNIEnv *env, jobject self, jstring toLogin, jint roles, jint accept) { return JNI_FALSE; }
static void JNICALL n_SDL_Cmd_PostMessage(JNIEnv *env, jobject self, jint msg, jint param) { }
static void JNICALL n_SetVideoParams(JNIEnv *env, jobject self, jboolean enabled, jint maxWidth, jint maxHeight, jint maxBitrate, jint minBitrate, jint optBitrate, jint startBitrate, jint targetFps, jint jitterLarmerMinMs, jint jitterLarmerOptMs, jint blindMode, jint monitorMode, jint autoCpuTarget) { }
static jboolean JNICALL n_AddToBanList(JNIEnv *env, jobject self, jstring login) { return ban_set(env, login, 1); }
static void JNICALL n_SDL_Native_SurfaceDestroyed(JNIEnv *env, jobject self) { }
static void JNICALL n_SDL_Native_Pause(JNIEnv *env, jobject self) { }
static void JNICALL n_SetIMEI(JNIEnv *env, jobject self, jstring imei) { }
static jboolean JNICALL n_RemoveFromBanList(JNIEnv *env, jobject self, jstring login) { return ban_set(env, login, 0); }
static void JNICALL n_SetAudioPlaybackVolume(JNIEnv *env, jobject self, jint percent) { }
static void JNICALL n_SDL_Cmd_LoadResource(JNIEnv *env, jobject self, jstring path, jobject image, jint uniform_matrix, jint shader_type) { }
static jboolean JNICALL n_KickFromPodium(JNIEnv *env, jobject self, jstring login) { return JNI_FALSE; }
/* logged in: whether id is in the ban list */
static jboolean JNICALL n_IsInBanList(JNIEnv *env, jobject self, jstring login)
{
	char id[STR_MAX];
	jstr(env, login, id);
	pthread_mutex_lock(&g_lock);
	int in = g.fsm >= FSM_LOGGED_IN && id_index(g.ban, g.ban_count, id) >= 0;
	pthread_mutex_unlock(&g_lock);
	return in ? JNI_TRUE : JNI_FALSE;
}
static jboolean JNICALL n_SendMyExternalContacts(JNIEnv *env, jobject self, jobjectArray phones) { return JNI_FALSE; }
static jint JNICALL n_GetType(JNIEnv *env, jobject self) { return 0; }
static jboolean JNICALL n_AddToContactList_3(JNIEnv *env, jobject self, jstring login, jstring displayName) { char id[STR_MAX]; jstr(env, login, id); return ab_add(env, id); }
static void JNICALL n_SetAudioCapabilites(JNIEnv *env, jobject self, jint encoderFrameBufferMs, jint receiverFrameBufferMs, jint audioPlaybackForHdHdUsers, jint ignoreNativeParameters, jboolean useAec, jboolean useNs) { }
static jboolean JNICALL n_SlideShowPlay(JNIEnv *env, jobject self, jstring dir, jstring ext, jstring audio_file, jint per_image_width, jint per_image_height, jint msecs_per_slide, jint mimizeCameraMode, jint permission_id, jstring uid) { return JNI_FALSE; }
static jboolean JNICALL n_FindUser(JNIEnv *env, jobject self, jstring email, jstring phone, jstring id) { return JNI_FALSE; }
static void JNICALL n_AudioEchoTune(JNIEnv *env, jobject self, jint echo_shift_in_ms) { }
static void JNICALL n_SetHardwareVideoDecode(JNIEnv *env, jobject self, jint codec, jboolean able) { }
static void JNICALL n_SetHardwareVideoEncode(JNIEnv *env, jobject self, jint codec, jboolean able) { }
static void JNICALL n_SDL_Native_KeyDown(JNIEnv *env, jobject self, jint keyCode) { }
static void JNICALL n_SDL_Native_KeyboardFocusLost(JNIEnv *env, jobject self) { }
static jboolean JNICALL n_RejectRecordRequest(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static void JNICALL n_SDL_Native_KeyUp(JNIEnv *env, jobject self, jint keyCode) { }
static jboolean JNICALL n_IsNeonBuild(JNIEnv *env, jobject self) { return JNI_FALSE; }
static jboolean JNICALL n_AcceptRecordRequest(JNIEnv *env, jobject self, jstring peerId) { return JNI_FALSE; }
static void JNICALL n_SDL_Native_SetComposingText(JNIEnv *env, jobject self, jstring text, jint cursor) { }
static void JNICALL n_SDL_Native_CommitText(JNIEnv *env, jobject self, jstring text, jint cursor) { }
static jboolean JNICALL n_IsDebug(JNIEnv *env, jobject self) { return JNI_FALSE; }
static void JNICALL n_SDL_Cmd_LoadStringId(JNIEnv *env, jobject self, jstring str, jint dpi_multiplier, jint offset) { }
static void JNICALL n_SDL_Native_Resize(JNIEnv *env, jobject self, jint sx, jint sy, jint scr_orient) { }
static void JNICALL n_SDL_Native_Touch(JNIEnv *env, jobject self, jint dev, jint fid, jint state, jfloat x, jfloat y, jfloat pressure) { }

/* every native method of JniMethods: name, JNI signature, function */
static const JNINativeMethod methods[] = {
	{"OpenClient", "(IZ)I", (void *) n_OpenClient},
	{"PrepareJni", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;II)V", (void *) n_PrepareJni},
	{"InitAudioEngine", "(ZIIIIIII)Z", (void *) n_InitAudioEngine},
	{"SwitchOffAudioEngine", "(ZIII)V", (void *) n_SwitchOffAudioEngine},
	{"GetAudioRoutingObject", "(Z)Ljava/lang/Object;", (void *) n_GetAudioRoutingObject},
	{"OnAudioRecordReady", "([BII)Z", (void *) n_OnAudioRecordReady},
	{"OnVideoRecordReady", "([BIIIII)Z", (void *) n_OnVideoRecordReady},
	{"OnVideoRecordReady21_YUV_420_888", "(Ljava/nio/ByteBuffer;IILjava/nio/ByteBuffer;IILjava/nio/ByteBuffer;IIIIIII)Z", (void *) n_OnVideoRecordReady21_YUV_420_888},
	{"OnVideoScreenImageReady", "(Ljava/nio/ByteBuffer;IIIII)Z", (void *) n_OnVideoScreenImageReady},
	{"CloseClient", "()V", (void *) n_CloseClient},
	{"GetLogin_ba", "()[B", (void *) n_GetLogin_ba},
	{"GetDomain_ba", "()[B", (void *) n_GetDomain_ba},
	{"GetRating", "()I", (void *) n_GetRating},
	{"GetFirstName_ba", "([B)[B", (void *) n_GetFirstName_ba},
	{"GetLastName_ba", "([B)[B", (void *) n_GetLastName_ba},
	{"GetDisplayName_ba", "([B)[B", (void *) n_GetDisplayName_ba},
	{"GetPhone_ba", "([B)[B", (void *) n_GetPhone_ba},
	{"GetCompany_ba", "([B)[B", (void *) n_GetCompany_ba},
	{"GetTariffName_ba", "()[B", (void *) n_GetTariffName_ba},
	{"GetPicture", "(Ljava/lang/String;Z)[B", (void *) n_GetPicture},
	{"GetProfile", "(Ljava/lang/String;)Lcom/vc/interfaces/ProfileHelperInterface;", (void *) n_GetProfile},
	{"SetMyPicture", "([B)Z", (void *) n_SetMyPicture},
	{"SetDefaultAvatar", "([B)Z", (void *) n_SetDefaultAvatar},
	{"GetMyPicture", "()[B", (void *) n_GetMyPicture},
	{"GetThumbnail", "(Ljava/lang/String;II)[B", (void *) n_GetThumbnail},
	{"SetThumbnail", "(Ljava/lang/String;II[B)V", (void *) n_SetThumbnail},
	{"LoadFont", "(Ljava/lang/String;[B)V", (void *) n_LoadFont},
	{"GetProfileDisplayName_ba", "()[B", (void *) n_GetProfileDisplayName_ba},
	{"SaveProfile", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", (void *) n_SaveProfile},
	{"SayReplica", "(Z)Z", (void *) n_SayReplica},
	{"FileLog_ba", "(ILjava/lang/String;[B)V", (void *) n_FileLog_ba},
	{"FileLogFlush", "()V", (void *) n_FileLogFlush},
	{"FileLogTune", "(IIII)V", (void *) n_FileLogTune},
	{"FileLogOpen", "(Ljava/lang/String;)Z", (void *) n_FileLogOpen},
	{"FileLogSetLevels", "(II)V", (void *) n_FileLogSetLevels},
	{"FileLogClose", "()V", (void *) n_FileLogClose},
	{"GetAutoLoginType_i", "()I", (void *) n_GetAutoLoginType_i},
	{"GetLoginSessionKey_ba", "()[B", (void *) n_GetLoginSessionKey_ba},
	{"LoginUser", "(Ljava/lang/String;Ljava/lang/String;ZZ)Z", (void *) n_LoginUser},
	{"ConnectService", "()Z", (void *) n_ConnectService},
	{"ConnectLast", "()Z", (void *) n_ConnectLast},
	{"ConnectServer", "(Ljava/lang/String;I)Z", (void *) n_ConnectServer},
	{"GetServerDefaultPort", "()I", (void *) n_GetServerDefaultPort},
	{"DisconnectServer", "()V", (void *) n_DisconnectServer},
	{"GetServerAddress_ba", "()[B", (void *) n_GetServerAddress_ba},
	{"Logout", "(Z)Z", (void *) n_Logout},
	{"MakeCallP2P", "(Ljava/lang/String;Z)Z", (void *) n_MakeCallP2P},
	{"AcceptPeer", "(Ljava/lang/String;)Z", (void *) n_AcceptPeer},
	{"RejectPeer", "(Ljava/lang/String;)Z", (void *) n_RejectPeer},
	{"KickPeer", "(Ljava/lang/String;)Z", (void *) n_KickPeer},
	{"Hangup", "(Z)Z", (void *) n_Hangup},
	{"SendChatMessage", "(Lcom/vc/jnilib/data/ChatV2MessageJni;)Z", (void *) n_SendChatMessage},
	{"AcceptRole", "(Ljava/lang/String;I)Z", (void *) n_AcceptRole},
	{"RejectRole", "(Ljava/lang/String;I)Z", (void *) n_RejectRole},
	{"InviteAccept", "()Z", (void *) n_InviteAccept},
	{"InviteRequest", "(Ljava/lang/String;)Z", (void *) n_InviteRequest},
	{"InvitePeer", "(Ljava/lang/String;)Z", (void *) n_InvitePeer},
	{"InvitePeerIds", "([Ljava/lang/String;)Z", (void *) n_InvitePeerIds},
	{"InviteToPodium", "(Ljava/lang/String;)Z", (void *) n_InviteToPodium},
	{"GotoPodium", "()Z", (void *) n_GotoPodium},
	{"LeaveFromPodium", "()Z", (void *) n_LeaveFromPodium},
	{"GetRoleInfo", "([B[BLcom/vc/model/Participant;)Z", (void *) n_GetRoleInfo},
	{"GetSID_ba", "()[B", (void *) n_GetSID_ba},
	{"GetConferenceSID_ba", "()[B", (void *) n_GetConferenceSID_ba},
	{"JoinConference", "(Ljava/lang/String;)I", (void *) n_JoinConference},
	{"SDL_Native_Init", "(Ljava/lang/Class;)V", (void *) n_SDL_Native_Init},
	{"SetHardwareCapabilites", "(IIZ)V", (void *) n_SetHardwareCapabilites},
	{"SetNetworkType", "(IIIIZ)V", (void *) n_SetNetworkType},
	{"GetConferenceName_ba", "()[B", (void *) n_GetConferenceName_ba},
	{"GetConferenceOwner_ba", "()[B", (void *) n_GetConferenceOwner_ba},
	{"GetPeerList_ba", "()[[B", (void *) n_GetPeerList_ba},
	{"GetSearchResults_ba", "()[[B", (void *) n_GetSearchResults_ba},
	{"GetBanList_ba", "()[[B", (void *) n_GetBanList_ba},
	{"GetPeerId_ba", "([B)[B", (void *) n_GetPeerId_ba},
	{"AddToContactList_ba", "([B)Z", (void *) n_AddToContactList_ba},
	{"GetShortPeerId_ba", "([B)[B", (void *) n_GetShortPeerId_ba},
	{"AddToContactList", "([Ljava/lang/String;)Z", (void *) n_AddToContactList_1},
	{"AddToContactList", "([Ljava/lang/String;[Ljava/lang/String;)Z", (void *) n_AddToContactList_2},
	{"SDL_Native_Resume", "()V", (void *) n_SDL_Native_Resume},
	{"SDL_Native_LowMemory", "()V", (void *) n_SDL_Native_LowMemory},
	{"SDL_View_Update", "(IIIIF)V", (void *) n_SDL_View_Update},
	{"GetPhoneList", "(Ljava/lang/String;Ljava/util/ArrayList;)Ljava/util/ArrayList;", (void *) n_GetPhoneList},
	{"MakeConferenceRoom_ba", "(IZ[[B[B[B)Z", (void *) n_MakeConferenceRoom_ba},
	{"AddToExternalContactList", "(Ljava/lang/String;Ljava/lang/String;)Z", (void *) n_AddToExternalContactList_1},
	{"ApplyAudioAction", "(ZIJ)Z", (void *) n_ApplyAudioAction},
	{"MuteAudioStream", "(ZZ)V", (void *) n_MuteAudioStream},
	{"ChangePassword", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)Z", (void *) n_ChangePassword},
	{"GetStatus", "(Ljava/lang/String;Z)I", (void *) n_GetStatus},
	{"SetStateVar", "(II)V", (void *) n_SetStateVar},
	{"GetStateVarInt", "(I)I", (void *) n_GetStateVarInt},
	{"GetPropertyByteArray", "([B)[B", (void *) n_GetPropertyByteArray},
	{"AddDeviceProperty", "(Ljava/lang/String;Ljava/lang/String;)Z", (void *) n_AddDeviceProperty},
	{"ResetDeviceProperties", "()Z", (void *) n_ResetDeviceProperties},
	{"SendDevicePropertiesLogin", "()Z", (void *) n_SendDevicePropertiesLogin},
	{"SendDevicePropertiesConf", "()Z", (void *) n_SendDevicePropertiesConf},
	{"SlideShowStop", "(Ljava/lang/String;)Z", (void *) n_SlideShowStop},
	{"ParseVisicallUri_native", "(Ljava/lang/String;Lcom/vc/jnilib/data/URLProtocolForVisicall;)Z", (void *) n_ParseVisicallUri_native},
	{"GetAudioData", "(I)[B", (void *) n_GetAudioData},
	{"GetHardwareCapabilities_ba", "()[B", (void *) n_GetHardwareCapabilities_ba},
	{"UpdateContactList", "(Ljava/util/ArrayList;)Ljava/util/ArrayList;", (void *) n_UpdateContactList_1},
	{"UpdateContactList", "(Ljava/util/ArrayList;I)Ljava/util/ArrayList;", (void *) n_UpdateContactList_2},
	{"JniRegisterClass", "(Ljava/lang/Object;Ljava/lang/String;)V", (void *) n_JniRegisterClass},
	{"JniUnregisterClass", "(Ljava/lang/String;)V", (void *) n_JniUnregisterClass},
	{"GetConferenceMaxParticipants", "()I", (void *) n_GetConferenceMaxParticipants},
	{"GetConferenceRolePublic", "()I", (void *) n_GetConferenceRolePublic},
	{"SetEchoCancel", "(Z)V", (void *) n_SetEchoCancel},
	{"GetConferenceSubType", "()I", (void *) n_GetConferenceSubType},
	{"SetMediaCodecs", "([Lcom/vc/jnilib/data/VCodecDescriptor;IZ)I", (void *) n_SetMediaCodecs},
	{"UpdateConferencePeerList", "(Ljava/util/ArrayList;)Z", (void *) n_UpdateConferencePeerList},
	{"GetConferenceType", "()I", (void *) n_GetConferenceType},
	{"GetLibraryBuild", "()Ljava/lang/String;", (void *) n_GetLibraryBuild},
	{"GetConferencePeerLimit", "(I)I", (void *) n_GetConferencePeerLimit},
	{"StopEchoDebug", "()V", (void *) n_StopEchoDebug},
	{"BeginDisplayEnumerate", "()V", (void *) n_BeginDisplayEnumerate},
	{"CardboardBeginFrame", "()V", (void *) n_CardboardBeginFrame},
	{"GetBandwidthPair", "()[I", (void *) n_GetBandwidthPair},
	{"StartEchoDebug", "(Ljava/lang/String;)V", (void *) n_StartEchoDebug},
	{"CardboardWaitCam", "()V", (void *) n_CardboardWaitCam},
	{"GetCameraPreviewSizeIndex", "()I", (void *) n_GetCameraPreviewSizeIndex},
	{"PushCameraResolution", "(IIII)V", (void *) n_PushCameraResolution},
	{"CardboardEnable", "(Z)V", (void *) n_CardboardEnable},
	{"AudioSessionDone", "()V", (void *) n_AudioSessionDone},
	{"PushDisplayMode", "(IIF)V", (void *) n_PushDisplayMode},
	{"CardboardEndFrame", "()V", (void *) n_CardboardEndFrame},
	{"RemoveFromContactList", "(Ljava/lang/String;)Z", (void *) n_RemoveFromContactList},
	{"RemoveFromExternalContactList", "(Ljava/lang/String;)Z", (void *) n_RemoveFromExternalContactList},
	{"EndDisplayEnumerate", "()V", (void *) n_EndDisplayEnumerate},
	{"AddToExternalContactList", "([Ljava/lang/String;[Ljava/lang/String;)Z", (void *) n_AddToExternalContactList_2},
	{"BeginCameraEnumerate", "(Z)V", (void *) n_BeginCameraEnumerate},
	{"SetPeerDisplayName", "(Ljava/lang/String;Ljava/lang/String;)Z", (void *) n_SetPeerDisplayName},
	{"SetProximity", "(Z)V", (void *) n_SetProximity},
	{"EndCameraEnumerate", "()V", (void *) n_EndCameraEnumerate},
	{"CardboardDrawCam", "(I)V", (void *) n_CardboardDrawCam},
	{"CardboardDrawEye", "(I)V", (void *) n_CardboardDrawEye},
	{"SDL_View_Pause", "()V", (void *) n_SDL_View_Pause},
	{"SendCommandCameraFlash", "(Ljava/lang/String;Z)Z", (void *) n_SendCommandCameraFlash},
	{"SendCommandShowTarget", "(Ljava/lang/String;II)Z", (void *) n_SendCommandShowTarget},
	{"SendCommandExpertMode", "(Ljava/lang/String;Z)Z", (void *) n_SendCommandExpertMode},
	{"SetMyStatus", "(I)Z", (void *) n_SetMyStatus},
	{"GetRights", "()I", (void *) n_GetRights},
	{"SetUiCapabilites", "(ZZZZ)Z", (void *) n_SetUiCapabilites},
	{"GetTarifRestr", "()I", (void *) n_GetTarifRestr},
	{"SendCommandRotate", "(Ljava/lang/String;I)Z", (void *) n_SendCommandRotate},
	{"SetVideoCapturerCapabilites", "(ZZZI)V", (void *) n_SetVideoCapturerCapabilites},
	{"SetRegId", "(Ljava/lang/String;Ljava/lang/String;Z)Z", (void *) n_SetRegId},
	{"GetLibraryAbi", "()Ljava/lang/String;", (void *) n_GetLibraryAbi},
	{"SDL_View_Resume", "()V", (void *) n_SDL_View_Resume},
	{"SDL_Native_Accel", "(FFF)V", (void *) n_SDL_Native_Accel},
	{"AnswerRole", "(Ljava/lang/String;II)Z", (void *) n_AnswerRole},
	{"SDL_Cmd_PostMessage", "(II)V", (void *) n_SDL_Cmd_PostMessage},
	{"SetVideoParams", "(ZIIIIIIIIIIII)V", (void *) n_SetVideoParams},
	{"AddToBanList", "(Ljava/lang/String;)Z", (void *) n_AddToBanList},
	{"SDL_Native_SurfaceDestroyed", "()V", (void *) n_SDL_Native_SurfaceDestroyed},
	{"SDL_Native_Pause", "()V", (void *) n_SDL_Native_Pause},
	{"SetIMEI", "(Ljava/lang/String;)V", (void *) n_SetIMEI},
	{"RemoveFromBanList", "(Ljava/lang/String;)Z", (void *) n_RemoveFromBanList},
	{"SetAudioPlaybackVolume", "(I)V", (void *) n_SetAudioPlaybackVolume},
	{"SDL_Cmd_LoadResource", "(Ljava/lang/String;Landroid/graphics/Bitmap;II)V", (void *) n_SDL_Cmd_LoadResource},
	{"KickFromPodium", "(Ljava/lang/String;)Z", (void *) n_KickFromPodium},
	{"IsInBanList", "(Ljava/lang/String;)Z", (void *) n_IsInBanList},
	{"SendMyExternalContacts", "([Ljava/lang/String;)Z", (void *) n_SendMyExternalContacts},
	{"GetType", "()I", (void *) n_GetType},
	{"AddToContactList", "(Ljava/lang/String;Ljava/lang/String;)Z", (void *) n_AddToContactList_3},
	{"SetAudioCapabilites", "(IIIIZZ)V", (void *) n_SetAudioCapabilites},
	{"SlideShowPlay", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIIILjava/lang/String;)Z", (void *) n_SlideShowPlay},
	{"FindUser", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", (void *) n_FindUser},
	{"AudioEchoTune", "(I)V", (void *) n_AudioEchoTune},
	{"SetHardwareVideoDecode", "(IZ)V", (void *) n_SetHardwareVideoDecode},
	{"SetHardwareVideoEncode", "(IZ)V", (void *) n_SetHardwareVideoEncode},
	{"SDL_Native_KeyDown", "(I)V", (void *) n_SDL_Native_KeyDown},
	{"SDL_Native_KeyboardFocusLost", "()V", (void *) n_SDL_Native_KeyboardFocusLost},
	{"RejectRecordRequest", "(Ljava/lang/String;)Z", (void *) n_RejectRecordRequest},
	{"SDL_Native_KeyUp", "(I)V", (void *) n_SDL_Native_KeyUp},
	{"IsNeonBuild", "()Z", (void *) n_IsNeonBuild},
	{"GetFSMState", "()I", (void *) n_GetFSMState},
	{"AcceptRecordRequest", "(Ljava/lang/String;)Z", (void *) n_AcceptRecordRequest},
	{"SDL_Native_SetComposingText", "(Ljava/lang/String;I)V", (void *) n_SDL_Native_SetComposingText},
	{"SDL_Native_CommitText", "(Ljava/lang/String;I)V", (void *) n_SDL_Native_CommitText},
	{"IsDebug", "()Z", (void *) n_IsDebug},
	{"SDL_Cmd_LoadStringId", "(Ljava/lang/String;II)V", (void *) n_SDL_Cmd_LoadStringId},
	{"SDL_Native_Resize", "(III)V", (void *) n_SDL_Native_Resize},
	{"SDL_Native_Touch", "(IIIFFF)V", (void *) n_SDL_Native_Touch},
};

/* registered one at a time, so a signature that does not match skips only that method */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass cls = (*env)->FindClass(env, JNI_CLASS);
	if (!cls) {
		fprintf(stderr, "engine stand-in: class %s not found\n", JNI_CLASS);
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return JNI_VERSION_1_6;
	}
	int failed = 0;
	for (size_t i = 0; i < sizeof methods / sizeof methods[0]; i++) {
		if ((*env)->RegisterNatives(env, cls, &methods[i], 1) != JNI_OK) {
			(*env)->ExceptionClear(env);
			fprintf(stderr, "engine stand-in: cannot register %s%s\n", methods[i].name, methods[i].signature);
			failed++;
		}
	}
	if (failed)
		fprintf(stderr, "engine stand-in: %d of %d native methods not registered\n", failed,
				(int) (sizeof methods / sizeof methods[0]));
	(*env)->DeleteLocalRef(env, cls);
	return JNI_VERSION_1_6;
}
