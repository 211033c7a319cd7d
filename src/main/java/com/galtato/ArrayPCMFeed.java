/*
 * Passes PCM buffers one at a time from a producer thread to a consumer inside the PCMFeed
 * machinery, using a single monitor-guarded slot. feed fills the slot and acquireBytes empties it.
 * Each side waits while the slot is in the wrong state, and both give up once stopped is set.
 */
package com.galtato;

/**
 * 包含加锁等待机制的PCMFeed子类。
 */
public class ArrayPCMFeed extends PCMFeed {
    private byte[] bytes;
    private int n;

    public ArrayPCMFeed(int sampleRate, int channels, int bufferSizeInBytes) {
        this(sampleRate, channels, bufferSizeInBytes, null);
    }

    public ArrayPCMFeed(int sampleRate, int channels, int bufferSizeInBytes, PlayerCallback pcb) {
        super(sampleRate, channels, bufferSizeInBytes, pcb);
    }

    /**
     * Blocks until the previous array has been taken. The array is stored by reference, not
     * copied. Returns false once stopped.
     */
    public synchronized boolean feed(byte[] samplesByte, int n) {
        while (bytes != null && !stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        bytes = samplesByte;
        this.n = n;
        notify();
        return !stopped;
    }

    @Override
    protected synchronized int acquireBytes() {
        // A zero count means the slot is empty. Interrupts are ignored and the condition is
        // checked again.
        while (n == 0 && !stopped) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        bDatas = bytes;
        int ln = n;
        bytes = null;
        n = 0;
        // Wakes a feeder waiting in feed for the slot to clear.
        notify();
        return ln;
    }

    @Override
    protected void releaseBytes() {

    }

    @Override
    public boolean displayBuffering() {
        boolean ret = true;
        if (!stopped) {
            if (isPlaying) {
                // 已写入字节数减去已播放字节数（16位采样）
                int buffered = writtenTotal - atrack.getPlaybackHeadPosition() * channels * 2;

                if (buffered > 0) {
                    ret = false;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
