/*
 * Runs one app-wide radio player: it keeps the current station's details in static fields, wraps a
 * single galtatoAudio object for playing, pausing, stopping and recording, caches the station icon
 * in a local folder, and reports state by broadcasting an ACTION_NAME Intent whose PUT_Extra_TAG
 * extra holds one of the status codes. onCreate saves the music volume, registers a call listener
 * that mutes during calls and restores the volume afterwards, then runs init. setData or setIcon
 * must run before getImageData or getLocalIcon, since setIcon derives the icon's file name. play,
 * pause and stop also set BBCRadioTab.isPlay and send a broadcast whose action is the
 * R.string.play text.
 */
package com.alnonia.apps.RadioIslam;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galtato.PlayerCallback;
import com.galtato.galtatoAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class player extends Application implements PlayerCallback {

	/**
	 * init replaces this with the app files folder plus "/radiotmp", or with SDCARD_DIR when
	 * external storage is mounted.
	 */
	private String mDir = SDCARD_DIR;
	private final Object mPlayDisposeLock = new Object(); // player 释放锁
	/**
	 * Status codes carried in the PUT_Extra_TAG extra of ACTION_NAME broadcasts, so receivers
	 * compare strings.
	 */
	public static final String REFRESH_UI = "0";
	public static final String STOPPED_TRUE = "1";
	public static final String BUFFER_TRUE = "2";
	public static final String BUFFER_FALSE = "3";
	public static final String REFRESH_ICON = "10";
	public static final String WARN_SDCARD = "12";
	public static final String Record_Start = "13";
	public static final String Record_End = "14";
	public static final String ACTION_NAME = "LINGSTECHPLAYERSTATUS";
	public static final String PUT_Extra_TAG = "LINGSTECHPLAYERPUTEXTRATAG";
	public static final String SDCARD_DIR = "/sdcard/lingtechradioicon";
	/**
	 * Last path segment of the icon URL, set by setIcon, and the name of the cached icon file;
	 * until setIcon runs it is null.
	 */
	private String mShortFileName;
	/**
	 * Static, so station details are shared by every instance; init resets them all to "".
	 */
	private static String mSid;
	private static String mTitle;
	private static String mIcon;
	private static String mLogo;
	private static String mBandWidth;
	private static String mAccessurl;
	private static String mPro;
	private static String  mDescription;

	private static final String LOG = "galtatoPlayer";

	/*
	 * 播放器实例，有且只有一个mlingstechAudio对象
	 */
	galtatoAudio mlingstechAudio = null;
	String mUrl = "";
	/**
	 * Keeps getImageData from starting a second download while one is running; cleared at the end
	 * of downLoadFile or in getImageData's catch.
	 */
	boolean mInDownloading = false; // 是否正在下载频道ICON
	boolean mPlaying = false; // 是否正在播放
	boolean mBuffering = false; // 是否正在缓冲
	boolean mStopped = true; // 是否停止
	boolean mPaused = false; // 是否暂停
	boolean mPriPlaying = false;
	boolean mIgnorePriStop = false;
	boolean mDisplayerBuffering = false; // UI缓冲标志
	AudioManager audioManager; // 音频设置管理器
	/**
	 * Volume to restore after a call or on unmute; mute and the call listener overwrite it.
	 */
	private int savedVolume; // 记录音量大小
	// 当前手机是否处于静音状态,默认为true即没有静音
	boolean volumeNotMuted = true;

	public int getVoi() {
		return savedVolume;
	}

	public void setVoi(int voi) {
		this.savedVolume = voi;
	}

	@Override
	public void onCreate() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Initial snapshot, so a call ending before anything was muted restores the starting
		// volume.
		savedVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 注册电话监听
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		MyPhoneCallListener listener = new MyPhoneCallListener();
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		init();
	}

	public boolean displayBuffering() {
		return mDisplayerBuffering;
	}

	// 创建类中的变量
	private void init() {
		// init is reused by setData; this guard keeps the one audio object while the station
		// fields are still reset each time.
		if (mlingstechAudio == null) {
			mlingstechAudio = new galtatoAudio(this);
		}
		/*
		 * 下面的为播放的更新内容
		 */
		mSid = "";
		mTitle = "";
		mIcon = "";
		mBandWidth = "";
		mAccessurl = "";
		mPro = "";
		mLogo = "";
		mDescription = "";
		// For example, a files folder ".../files" gives ".../files/radiotmp"; a mounted card
		// overrides it.
		mDir = getApplicationContext().getFilesDir().getAbsolutePath()
				+ "/radiotmp";
		if (sdcardExists()) {
			mDir = SDCARD_DIR;
		}
		File localFile = new File(mDir);
		// If mkdirs fails, the later createNewFile in downLoadFile throws IOException.
		if (!localFile.exists())
			localFile.mkdirs();
	}

	/**
	 * 本地图标路径--路径为绝对路径
	 */
	public String getLocalIcon() {
		return mDir + "/" + mShortFileName;
	}

	/*
	 * 如果不存在此图标 那么下载 否则发送广播 广播的接受在ui线程中做了。就是图标设置
	 */
	public void getImageData() {
		// A cached file triggers the refresh broadcast at once; otherwise the download runs on the
		// caller's thread, and any exception it throws only clears the flag.
		if (!mInDownloading) {
			if (fileIsExists(mDir + "/" + mShortFileName)) {
				sendBroadcastRefreshIcon(); // UI刷新
			} else {
				try {
					mInDownloading = true;
					downLoadFile(mIcon, mDir);
				} catch (Exception r) {
					mInDownloading = false;
				}
			}
		}
	}

	/**
	 * False for a missing path or when building or checking the File throws.
	 */
	public boolean fileIsExists(String filePath) {

		try {
			File f = new File(filePath);
			if (!f.exists()) {

				return false;
			}

		} catch (Exception e) {

			return false;
		}

		return true;
	}

	public static boolean delFile(String file) {

		// Null or empty names return false without touching the file system.
		if (file == null || file.length() == 0) {
			return false;
		}

		return new File(file).delete();

	}

	/**
	 * 下载图标到指定目录，完整下载后发送刷新广播，否则删除本地文件
	 * 
	 * @param url
	 * @param dir
	 */

	public void downLoadFile(String url, String dir) throws IOException {

		URL myUrl = new URL(url);

		URLConnection conn = myUrl.openConnection();

		conn.connect();

		InputStream is = conn.getInputStream();

		int fileSize = conn.getContentLength(); // 存放要下载的文件的总的大小

		// getContentLength is -1 when the server gives no length, so unknown or zero sizes are
		// rejected before a file is created.
		if (fileSize <= 0) {

			is.close();
			throw new RuntimeException("unknown file size!");
		}

		if (is == null) {

			throw new RuntimeException("can not open stream!");
		}
		/****** 创建新的文件保存在本地 ***********/
		File file = new File(dir + "/" + mShortFileName);
		file.createNewFile();

		FileOutputStream fos = new FileOutputStream(file);

		byte[] buf = new byte[1024];

		int numRead; // 每次读取的字节数

		int downloadedSize = 0;

		try {
			// Copies at most 1024 bytes per read until read returns -1; downloadedSize sums the
			// chunks, for example 1024 + 1024 + 452 = 2500.
			do {
				numRead = is.read(buf);

				if (numRead == -1) {
					break;
				}

				fos.write(buf, 0, numRead);

				downloadedSize += numRead;

			} while (true);
		} catch (IOException e) {
			// A download cut off part way is deleted too, so fileIsExists won't treat it as cached.
			delFile(dir + "/" + mShortFileName);
			throw e;
		} finally {
			// Runs on success and failure, so both streams are closed either way.
			is.close();

			fos.close();
		}

		// Only an exact match with the header length counts as complete: a header of 2500 with
		// 2000 bytes received deletes the file and sends no broadcast.
		if (downloadedSize == fileSize) {

			sendBroadcastRefreshIcon(); // UI刷新
		} else {
			// 图标下载失败 则将删除本地
			delFile(dir + "/" + mShortFileName);
		}
		 // Reached only without an exception; on an exception getImageData's catch clears the flag
		 // instead.
		 mInDownloading=false;
		 
	}

	/**
	 * 发送广播 更新图标
	 */
	public void sendBroadcastRefreshIcon() {
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, REFRESH_ICON);
		sendBroadcast(mIntent);
	}

	public boolean sdcardExists() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setAccessurl(String accessurl) {
		mAccessurl = accessurl;
	}

	public void setIcon(String icon) {
		mIcon = icon;
		try {
			// "dir/icons/a12.png" gives "a12.png"; with no slash lastIndexOf is -1 and the whole
			// string is kept; a null icon throws, giving "s0.png".
			mShortFileName = mIcon.substring(mIcon.lastIndexOf("/") + 1);
		} catch (Exception e) {
			mShortFileName = "s0.png";
		}
	}

	public void setLogo(String logo) {
		mLogo = logo;
	}

	public void setBandWidth(String bandWidth) {
		mBandWidth = bandWidth;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setPro(String pro) {
		mPro = pro;
	}

	public String getSid() {
		return mSid;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAccessurl() {
		return mAccessurl;
	}

	public String getIcon() {
		return mIcon;
	}

	public String getLogo() {
		return mLogo;
	}

	public String getBandWidth() {
		return mBandWidth;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPro() {
		return mPro;
	}

	public void setData(String stitle, String icon, String bandWidth,
			String accessUrl, String pro, String logo, String description) {
		// Clears every static field first, so mSid, which is not set here, is "" after this call.
		init();
		setTitle(stitle);
		setIcon(icon);
		setBandWidth(bandWidth);
		setAccessurl(accessUrl);
		setPro(pro);
		setLogo(logo);
		setDescription(description);
		BBCRadioTab.isPlay =true;
		System.out.println("s1:  " + stitle);
		System.out.println("s2:  " + icon);
		System.out.println("s3:  " + bandWidth);
		System.out.println("s4:  " + accessUrl);
		System.out.println("s5:  " + pro);
		System.out.println("s6:  " + logo);
		System.out.println("s7:  " + description);
	}

	public boolean getPlayPauseStatus() {
		if (mlingstechAudio == null) {
			mlingstechAudio = new galtatoAudio(this);
		}
		return mlingstechAudio.getPlayPauseStatus();

	}

	/**
	 * Returns mBuffering, which audioBuffering updates, not a value read from the audio object.
	 */
	public boolean isDisplayBuffering() {
		if (mlingstechAudio == null) {
			mlingstechAudio = new galtatoAudio(this);
		}
		return mBuffering;
	}

	public void dispose() {
		synchronized (mPlayDisposeLock) {
			// Only clears mUrl under the lock; playerException and playerStopped call this.
			mUrl = "";
		}

	}

	public void RecordStart(String root) {
		// A title "Quran" gives "Quran_<millis>.wavt"; an empty title gives "_<millis>.wavt".
		String name = getTitle() + "_" + System.currentTimeMillis() + ".wavt";

		// Relies on onCreate's init having created mlingstechAudio, since these recording methods
		// don't check for null.
		mlingstechAudio.RecordStart(name, root);
	}

	public void RecordStop() {

		mlingstechAudio.RecordStop();
	}

	public boolean RecordState() {

		return mlingstechAudio.RecordState();
	}

	public void pause() {
		// Each transport method makes sure the audio object exists, delegates to it, updates
		// BBCRadioTab.isPlay and broadcasts.
		if(mlingstechAudio == null)
			init();
		mlingstechAudio.pause();
		BBCRadioTab.isPlay = false;
		Intent flush = new Intent(getString(R.string.play));
		sendBroadcast(flush);
	}

	public void play(String url) {
		if(mlingstechAudio == null)
			init();
		mlingstechAudio.play(url);
		  
		BBCRadioTab.isPlay = true;
		Intent flush = new Intent(getString(R.string.play));
		sendBroadcast(flush);
	}

	public void stop() {
		if(mlingstechAudio == null)
			init();
		mlingstechAudio.stop();
		BBCRadioTab.isPlay = false;
		Intent flush = new Intent(getString(R.string.play));
		sendBroadcast(flush);
	}

	@Override
	public void audioBuffering(boolean arg0) {
		Log.e(LOG, "audioBuffering(boolean arg0)" + arg0);
		Intent mIntent = new Intent(ACTION_NAME);
		// Sets mDisplayerBuffering, read by displayBuffering, and mBuffering, read by
		// isDisplayBuffering, to the same value; the broadcast goes out before mBuffering changes.
		if (arg0) {
			mIntent.putExtra(PUT_Extra_TAG, BUFFER_TRUE);
			mDisplayerBuffering = true;
		} else {
			mIntent.putExtra(PUT_Extra_TAG, BUFFER_FALSE);
			mDisplayerBuffering = false;
		}
		sendBroadcast(mIntent);
		mBuffering = arg0;
	}

	@Override
	public void audioStop(int arg0) {

	}

	@Override
	public void playerException(Throwable arg0) {
		// Handled like a stop: mUrl is cleared and STOPPED_TRUE is broadcast.
		dispose();
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, STOPPED_TRUE);
		sendBroadcast(mIntent);
	}

	@Override
	public void playerPCMFeedBuffer(boolean arg0, int arg1, int arg2) {

	}

	@Override
	public void playerStarted() {
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, REFRESH_UI);
		sendBroadcast(mIntent);
	}

	@Override
	public void playerStopped(int arg0) {
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, STOPPED_TRUE);
		dispose();
		sendBroadcast(mIntent);
	}

	@Override
	public void playerOnCompletionListener() {

	}

	/**
	 * 拦截手机的电话呼入和呼出, 在通话过程中静音,挂断电话后还原音量
	 * 
	 */
	private class MyPhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// volumeNotMuted makes only the first ringing or off-hook event save the volume: at
			// volume 9, ringing saves 9 and mutes, off-hook sees the flag false and keeps 9
			// instead of saving 0, and idle restores 9.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 挂断
				// 将静音状态改为true
				volumeNotMuted = true;
				// 还原静音前的音量
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						savedVolume, 0);
				System.out.println("挂断");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (volumeNotMuted) {
					// 记录手机当前音量
					savedVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// 关闭音量
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);
					// 将静音状态改为false
					volumeNotMuted = false;
				}
				System.out.println("接听");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (volumeNotMuted) {
					// 记录手机当前音量
					savedVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// 关闭音量
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);
					// 将静音状态改为false
					volumeNotMuted = false;
				}
				System.out.println("响铃:来电号码" + incomingNumber);
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	@Override
	public void mute() {
		// Saves the current volume without touching volumeNotMuted, so a call ending later
		// restores this saved value.
		savedVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		System.out.println("mute()" + savedVolume);
	}

	@Override
	public void unmute() {

		// A saved 0 would leave unmute silent; with a maximum of 15 this gives 15 * 2 / 3 = 10,
		// and with 7 integer division gives 14 / 3 = 4.
		if (savedVolume == 0)// 如果存储的音量是0就把音量调整到最大的2/3
		{
			savedVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2 / 3;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		System.out.println("unmute()");
	}

	@Override
	public void SDCARD_Warning() {
		// This and the two recording callbacks below only pass their event on as broadcasts.
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, WARN_SDCARD);
		sendBroadcast(mIntent);
	}

	@Override
	public void Record_Start() {
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, Record_Start);
		sendBroadcast(mIntent);
	}

	@Override
	public void Record_Stop() {
		Intent mIntent = new Intent(ACTION_NAME);
		mIntent.putExtra(PUT_Extra_TAG, Record_End);
		sendBroadcast(mIntent);
	}

}
