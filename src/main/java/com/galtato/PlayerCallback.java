/*
 * Event hooks a player reports through: start, stop and completion, PCM and audio buffering state,
 * errors, recording start and stop, a storage warning and mute changes.
 */
package com.galtato;

public interface PlayerCallback {
    public void playerStarted();
    public void playerPCMFeedBuffer(boolean isBuffering,int currentMs,int totalMs);
    public void playerStopped(int errorCode);
    public void playerException(Throwable t);
    public void playerOnCompletionListener();
    public void Record_Start();
    public void Record_Stop();
    public  void  audioBuffering(boolean isBuffering);
    public void audioStop(int errorCode);
    public void  SDCARD_Warning();
    public void mute();
    public void unmute();
}
