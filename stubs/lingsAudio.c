/*
 * A stand-in for the native decoder library lingsAudio, which can't be had here. It implements the
 * natives that com.galtato.galtatoAudio calls, for 16-bit PCM WAV streams only: mainThread opens
 * an http:// URL (a plain GET) or a file path, reads the RIFF/WAVE header, publishes the stream's
 * rate and channels, and keeps the stream's bytes in a bounded buffer that readPCM drains.
 */
#include <jni.h>
#include <fcntl.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define BUF_SIZE (256 * 1024)

/* flag: 0 idle, 1 opening the stream, 2 playing (rate and channels known) */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t drained = PTHREAD_COND_INITIALIZER;
static unsigned char buf[BUF_SIZE];
static int head, count; /* the buffer's first byte and the bytes it holds */
static int stopping, flag, sampleRate, channels;
static int source = -1; /* the stream's open socket or file */

static unsigned le16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned le32(const unsigned char *p) { return le16(p) | le16(p + 2) << 16; }

static int readFully(int fd, unsigned char *p, unsigned n) {
	while (n > 0) {
		ssize_t r = read(fd, p, n);
		if (r <= 0) return -1;
		p += r;
		n -= r;
	}
	return 0;
}

/* http://host[:port]/path: returns the socket, positioned at the body of a 200 answer, or -1 */
static int openHttp(const char *url) {
	char host[256], port[8] = "80", req[1024], line[1024];
	const char *p = url + 7;
	size_t n = strcspn(p, ":/");
	if (n == 0 || n >= sizeof host) return -1;
	memcpy(host, p, n);
	host[n] = 0;
	p += n;
	if (*p == ':') {
		n = strcspn(++p, "/");
		if (n == 0 || n >= sizeof port) return -1;
		memcpy(port, p, n);
		port[n] = 0;
		p += n;
	}
	struct addrinfo hints = {0}, *ai;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &ai) != 0) return -1;
	int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
	if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
		close(fd);
		fd = -1;
	}
	freeaddrinfo(ai);
	if (fd < 0) return -1;
	int len = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", *p ? p : "/", host);
	if (len >= (int) sizeof req || write(fd, req, len) != len) {
		close(fd);
		return -1;
	}
	/* the status line, then the headers up to the blank line */
	int first = 1;
	len = 0;
	for (;;) {
		unsigned char c;
		if (read(fd, &c, 1) != 1) break;
		if (c != '\n') {
			if (len < (int) sizeof line - 1) line[len++] = c;
			continue;
		}
		if (len > 0 && line[len - 1] == '\r') len--;
		line[len] = 0;
		if (first) {
			char *code = strchr(line, ' ');
			if (strncmp(line, "HTTP/", 5) != 0 || code == NULL || strncmp(code + 1, "200", 3) != 0) break;
			first = 0;
		} else if (len == 0) {
			return fd;
		}
		len = 0;
	}
	close(fd);
	return -1;
}

static int skip(int fd, unsigned n) {
	unsigned char scratch[512];
	while (n > 0) {
		unsigned k = n < sizeof scratch ? n : sizeof scratch;
		if (readFully(fd, scratch, k)) return -1;
		n -= k;
	}
	return 0;
}

/* Reads the chunks up to "data" and publishes the format; 16-bit PCM only. */
static int readHeader(int fd) {
	unsigned char riff[12], chunk[8], fmt[16];
	unsigned rate = 0, chans = 0;
	if (readFully(fd, riff, 12) || memcmp(riff, "RIFF", 4) || memcmp(riff + 8, "WAVE", 4)) return -1;
	for (;;) {
		if (readFully(fd, chunk, 8)) return -1;
		unsigned size = le32(chunk + 4);
		if (memcmp(chunk, "data", 4) == 0) break;
		if (memcmp(chunk, "fmt ", 4) == 0 && size >= 16) {
			if (readFully(fd, fmt, 16) || le16(fmt) != 1 || le16(fmt + 14) != 16) return -1;
			chans = le16(fmt + 2);
			rate = le32(fmt + 4);
			size -= 16;
		}
		if (skip(fd, size + (size & 1))) return -1;
	}
	if (rate == 0 || chans == 0) return -1;
	pthread_mutex_lock(&lock);
	sampleRate = rate;
	channels = chans;
	flag = 2;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* Moves the stream's bytes into the buffer, waiting while it is full, until the end or a stop. */
static void pump(int fd) {
	unsigned char in[4096];
	for (;;) {
		ssize_t r = read(fd, in, sizeof in);
		if (r <= 0) return;
		pthread_mutex_lock(&lock);
		for (ssize_t off = 0; off < r && !stopping;) {
			while (count == BUF_SIZE && !stopping) pthread_cond_wait(&drained, &lock);
			int tail = (head + count) % BUF_SIZE;
			int n = r - off;
			if (n > BUF_SIZE - count) n = BUF_SIZE - count;
			if (n > BUF_SIZE - tail) n = BUF_SIZE - tail;
			memcpy(buf + tail, in + off, n);
			count += n;
			off += n;
		}
		int stop = stopping;
		pthread_mutex_unlock(&lock);
		if (stop) return;
	}
}

/* Nothing to keep: the stand-in calls no Java code back. */
JNIEXPORT void JNICALL Java_com_galtato_galtatoAudio_setJNIEnv(JNIEnv *env, jobject thiz) {
}

/* Runs on galtatoAudio's decode thread until the stream ends or fails, or stopPlayer is called. */
JNIEXPORT void JNICALL Java_com_galtato_galtatoAudio_mainThread(JNIEnv *env, jobject thiz, jstring url) {
	pthread_mutex_lock(&lock);
	stopping = 0;
	head = count = 0;
	sampleRate = channels = 0;
	flag = 1;
	pthread_mutex_unlock(&lock);

	const char *u = (*env)->GetStringUTFChars(env, url, NULL);
	int fd = strncmp(u, "http://", 7) == 0 ? openHttp(u) : open(u, O_RDONLY);
	(*env)->ReleaseStringUTFChars(env, url, u);

	if (fd >= 0) {
		pthread_mutex_lock(&lock);
		if (!stopping) source = fd;
		pthread_mutex_unlock(&lock);
		if (source == fd && readHeader(fd) == 0) pump(fd);
		pthread_mutex_lock(&lock);
		source = -1;
		close(fd);
		pthread_mutex_unlock(&lock);
	}
	pthread_mutex_lock(&lock);
	flag = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_galtato_galtatoAudio_stopPlayer(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&lock);
	stopping = 1;
	if (source >= 0) shutdown(source, SHUT_RDWR); /* wakes a read that waits on the network */
	pthread_cond_broadcast(&drained);
	pthread_mutex_unlock(&lock);
}

static jint locked(int *value) {
	pthread_mutex_lock(&lock);
	jint v = *value;
	pthread_mutex_unlock(&lock);
	return v;
}

JNIEXPORT jint JNICALL Java_com_galtato_galtatoAudio_getSampleRate(JNIEnv *env, jobject thiz) {
	return locked(&sampleRate);
}

JNIEXPORT jint JNICALL Java_com_galtato_galtatoAudio_getChannels(JNIEnv *env, jobject thiz) {
	return locked(&channels);
}

JNIEXPORT jint JNICALL Java_com_galtato_galtatoAudio_getThreadExecuteFlag(JNIEnv *env, jobject thiz) {
	return locked(&flag);
}

/* Copies whole frames, at most size bytes, into data; -1 while none is there. */
JNIEXPORT jint JNICALL Java_com_galtato_galtatoAudio_readPCM(JNIEnv *env, jobject thiz, jbyteArray data, jint size) {
	pthread_mutex_lock(&lock);
	int n = count < size ? count : size;
	if (channels > 0) n -= n % (channels * 2);
	if (n <= 0) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	int first = n < BUF_SIZE - head ? n : BUF_SIZE - head;
	(*env)->SetByteArrayRegion(env, data, 0, first, (jbyte *) buf + head);
	if (n > first) (*env)->SetByteArrayRegion(env, data, first, n - first, (jbyte *) buf);
	head = (head + n) % BUF_SIZE;
	count -= n;
	pthread_cond_broadcast(&drained);
	pthread_mutex_unlock(&lock);
	return n;
}
