package com.galtato;

import android.media.AudioFormat;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.alnonia.apps.RadioIslam.SdcardTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * galtatoAudio is a streaming audio player backed by the native lingsAudio
 * library. Decoding runs on a background thread, the decoded PCM data is fed
 * to an ArrayPCMFeed, and the stream can optionally be recorded to a WAV file.
 */
public class galtatoAudio {
	private static final String LOG = "lingsAudio";

	static {
		// Must load before any native method runs, including setJNIEnv in the constructor.
		System.loadLibrary("lingsAudio");
	}
	public static final int DEFAULT_AUDIO_BUFFER_CAPACITY_MS = 1500;
	public static final int DEFAULT_DECODE_BUFFER_CAPACITY_MS = 700;

	protected int audioBufferCapacityMs;
	protected int decodeBufferCapacityMs;
	protected PlayerCallback mPlayerCallback;

	// Volatile, since one thread sets these while the loops of the others poll them.
	protected volatile boolean mInDecodeThread = false;
	private volatile String mUrl = "";
	protected volatile boolean mStartPlayThread = false;
	protected volatile boolean stopped = true;
	protected volatile boolean mPaused = false;
	protected volatile boolean mClickPlay = false;
	protected volatile boolean mDisposing = false;

	private int mSamplesRateOrChannelsChanged = 0;
	private int mSamplesRate = 0;
	private int mChannels = 2;
	private int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private ArrayPCMFeed mPcmFeed = null;

	protected Boolean RecordingIn = false;
	protected String path = "mnt/sdcard/myBBCRadio/";
	protected String name = "";
	FileOutputStream recordStream = null;
	long lastSpaceCheck = 0;

	/**
	 * Creates a player with the given callback and default capacity buffers
	 * 
	 * @param callback
	 */
	public galtatoAudio(PlayerCallback callback) {
		this(callback, DEFAULT_AUDIO_BUFFER_CAPACITY_MS,
				DEFAULT_DECODE_BUFFER_CAPACITY_MS);
	}

	/**
	 * Creates a player with the given buffer capacities
	 * 
	 * @param audioBufferCapacityMs
	 * @param decodeBufferCapacityMs
	 */
	protected galtatoAudio(PlayerCallback callback,
			int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.setPlayerCallback(callback);
		this.setAudioBufferCapacityMs(audioBufferCapacityMs);
		this.setDecodeBufferCapacityMs(decodeBufferCapacityMs);
		setJNIEnv();
	}

	/**
	 * Creates a player with no callback and default capacity buffers
	 * 
	 */
	protected galtatoAudio() {
		this(null);
		setJNIEnv();
	}

	/**
	 * Inform the audio player how many milliseconds to store in the AudioTrack
	 * It will not have an effect until data is resupplied to the AudioTrack.
	 * 
	 * @param bufferCapacityMs
	 */
	public void setAudioBufferCapacityMs(int bufferCapacityMs) {
		this.audioBufferCapacityMs = bufferCapacityMs;
	}

	/**
	 * Returns the AudioTrack buffer capacity allocated for data in the
	 * AudioTrack
	 * 
	 * @return
	 */
	public int getAudioBufferCapacityMs() {
		return this.audioBufferCapacityMs;
	}

	/**
	 * Set the decoder buffer capacity in milliseconds
	 * 
	 * @param bufferCapacityMs
	 */
	public void setDecodeBufferCapacityMs(int bufferCapacityMs) {
		this.decodeBufferCapacityMs = bufferCapacityMs;
	}

	/**
	 * Get the decoder buffer capacity in milliseconds
	 * 
	 * @return
	 */
	public int getDecodeBufferCapacityMs() {
		return this.decodeBufferCapacityMs;
	}

	/**
	 * Set the player callback
	 * 
	 * @param callback
	 */
	public void setPlayerCallback(PlayerCallback callback) {
		this.mPlayerCallback = callback;
	}

	/**
	 * Get the player callback
	 * 
	 * @return
	 */
	public PlayerCallback getPlayerCallback() {
		return this.mPlayerCallback;
	}

	/**
	 * True only while a worker thread is active and the stream is neither paused nor stopped.
	 */
	public boolean getPlayPauseStatus() {
		return (this.mInDecodeThread || this.mStartPlayThread) && !(this.mPaused || stopped);
	}

	/**
	 * Play the stream at the given URL.
	 * 
	 * If the same url is already playing and paused, playback is resumed.
	 * Otherwise any running playback is stopped and the given url is started
	 * on a background thread.
	 * 
	 * @param urlString
	 */
	public void play(String urlString) {
		// Same URL already active: only resume if paused, since pause() toggles the paused flag.
		if (urlString.equals(this.mUrl) && (this.mInDecodeThread || this.mStartPlayThread)) {
			if (this.mPaused) {
				this.pause();
			}
		} else {
			if (this.stopped || !urlString.equals(this.mUrl)) {
				// mClickPlay stays true until the launcher thread has started the stream, so
				// repeated calls meanwhile start no second launcher.
				if (!this.mClickPlay) {
					if (this.mPlayerCallback != null) {
						this.mPlayerCallback.audioBuffering(true);
					}
					this.mClickPlay = true;
					this.mUrl = urlString;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Keep stopping and poll every 50 ms until both worker threads have
							// exited and no dispose is resetting state, so the new stream never
							// shares fields with the old one.
							while (galtatoAudio.this.mInDecodeThread
									|| galtatoAudio.this.mStartPlayThread || galtatoAudio.this.mDisposing) {
								if (!galtatoAudio.this.stopped) {
									galtatoAudio.this.stop(false);
								}
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
							}
							galtatoAudio.this.stopped = false;
							galtatoAudio.this.mPaused = false;
							galtatoAudio.this.startPlay(galtatoAudio.this.mUrl);
							galtatoAudio.this.mClickPlay = false;
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Start playing the url with this player.
	 * 
	 * @param url
	 */
	private void startPlay(String url) {
		this.mUrl = url;
		mInDecodeThread = true;
		mSamplesRate = 0;
		mChannels = 2;

		// Kick off the decode thread
		Thread t = new Thread(new Runnable() {
			public void run() {
				mInDecodeThread = true;
				if (mPlayerCallback != null) {
					mPlayerCallback.playerStarted();
					mPlayerCallback.audioBuffering(true);
				}
				mainThread(mUrl);
				mInDecodeThread = false;
			}
		});
		t.start();

		startPlayThreadFunc();

	}

	private void startPlayThreadFunc() {
		if (!this.mStartPlayThread) {
			Thread t2 = new Thread(new Runnable() {
				@Override
				public void run() {
					// Wait until the decoder reports the stream format
					while (mInDecodeThread && !stopped) {
						// Proceed only once the decoder reports flag 2 and a positive rate and
						// channel count; startPlay reset mSamplesRate to 0, so the first positive
						// rate always differs and ends the wait.
						if (getThreadExecuteFlag() == 2) { // 获取状态
							int nSamplesRate = getSampleRate();
							int nChannels = getChannels();
							if (nSamplesRate > 0 && nChannels > 0)
								if (mSamplesRate != nSamplesRate && !stopped) {
									mSamplesRate = nSamplesRate;
									mChannels = nChannels;
									break;
								}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
					if (mInDecodeThread && !stopped) {
						try {
							playImpl();
						} catch (Exception e) {
							// The feed thread and an open recording end here as at the end of playImpl.
							if (mPcmFeed != null) {
								mPcmFeed.stop();
							}
							if (RecordingIn) {
								RecordStop();
							}
							mStartPlayThread = false;
							if (mPlayerCallback != null) {
								mPlayerCallback.playerOnCompletionListener();
							}
							stopped = true;
						}
					} else {
						// Reached when decoding ended or stop came before the format was known;
						// playImpl never ran, so report the stop here with code 100.
						if (!mStartPlayThread) {
							if (mPlayerCallback != null) {
								mPlayerCallback.audioBuffering(false);
								mPlayerCallback.playerStopped(100);
							}
							stopped = true;
						}
					}
				}
			});
			t2.start();
		}
	}

	/**
	 * @function intToByte
	 * @param n
	 * @return byte[]
	 * 
	 *         the lowest byte is stored at index 3
	 */
	public static byte[] intToByte(long n) {
		int ni = (int) n;
		byte[] b = new byte[4];
		for (int i = b.length - 1; i > -1; i--) {
			b[i] = (byte) ni;
			ni >>= 8;
		}
		return b;
	}

	/**
	 * @function byteToInt
	 * @param b
	 *            bytes 0,1,2,3, highest byte first
	 * @return int
	 * */
	public static int byteToInt(byte[] b) {
		int s = 0;
		for (int i = 0; i < 3; i++) {
			if (b[i] >= 0) {
				s += b[i];
			} else {
				s = s + 256 + b[i];
			}
			s *= 256;
		}
		if (b[3] >= 0) {
			s += b[3];
		} else {
			s = s + 256 + b[3];
		}
		return s;
	}

	/**
	 * @function getWavHeader
	 * @param channels
	 *            , sampleRate
	 * @return byte[]
	 */
	public byte[] getWavHeader(long channels, long sampleRate) {
		// Construct 44 Bytes WaveHead
		byte[] header = new byte[44];
		// ChunkID "RIFF"
		header[0] = 'R';
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		// chunkSize:32 Bytes 4 Byte
		/////////////////////////////////////////
		// 应该是文件大小，目前不知道最终文件大小
		/////////////////////////////////////////
		header[5] = 1;
		header[6] = 1;
		// format "WAVE"
		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// Subchunk1ID "fmt"
		header[12] = 'f';
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		// Subchunk1Size :32Bytes 4 Byte
		header[16] = 16;
		// AudioFormat:16Bytes 2 Byte
		header[20] = 1;
		// NumChannels表示该文件的声道数，单声道为1，双声道为2
		header[22] = 1;
		// SampleRate表示WAVE文件的采样频率，8000，11025，22050，44100
		header[24] = (byte) 0x22;
		header[25] = 0x56;
		header[28] = 0x22;
		header[29] = 0x56;
		// BlockAlign数据所占的位数等于NumChannels*BitsPerSample/8
		header[32] = 1;
		header[34] = 8;
		// Subchunk2 Bytes & Data
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		// Subchunk2Size:数据的总长度 差不多的意思文件总大小减去文件头教好的
		/////////////////////////////////////////
		// 同样也是文件大小，目前文件大小未知
		/////////////////////////////////////////
		header[40] = 1;
		header[41] = 1;
		header[42] = 1;

		// The default channel, rate, byte rate and alignment bytes above are replaced from the
		// arguments below, written low byte first.
		byte[] channelBytes = intToByte(channels);

		header[22] = channelBytes[3];
		header[23] = channelBytes[2];

		byte[] rateBytes = intToByte(sampleRate);
		header[24] = rateBytes[3];
		header[25] = rateBytes[2];
		header[26] = rateBytes[1];
		header[27] = rateBytes[0];

		// ByteRate表示的是每秒采样点的数据所占用的字节数，等于SampleRate*NumChannels*BitsPerSample/8
		byte[] byteRate = intToByte(sampleRate * channels * 16 / 8);
		header[28] = byteRate[3];
		header[29] = byteRate[2];
		header[30] = byteRate[1];
		header[31] = byteRate[0];

		byte[] blockAlign = intToByte(16 * channels / 8);
		header[32] = blockAlign[3];
		header[33] = blockAlign[2];
		// BitsPerSample
		byte[] bitsPerSample = intToByte(16);
		header[34] = bitsPerSample[3];
		header[35] = bitsPerSample[2];
		return header;
	}

	/**
	 * @function 编辑wav头内容
	 * */
	public void editWavSize() throws IOException {
		long fileLength = 0;
		byte[] sizeBytes = null;
		byte[] header = new byte[48];
		File file = new File(path + name);
		// The first 48 bytes are read, patched and written back in place; the format fields and the
		// two size fields change.
		RandomAccessFile wav = new RandomAccessFile(file, "rw");
		wav.read(header);
		fileLength = wav.length();

		// A recording started before the play thread knew the format has a rate of 0 here, so the
		// stream's format is written again.
		if (mSamplesRate > 0)
			System.arraycopy(getWavHeader(mChannels, mSamplesRate), 22, header, 22, 14);

		// RIFF chunk size is file length minus 8 and data size is length minus 44; a 176444 byte
		// file gives 176436 and 176400.
		sizeBytes = intToByte(fileLength - 8);
		header[4] = sizeBytes[3];
		header[5] = sizeBytes[2];
		header[6] = sizeBytes[1];
		header[7] = sizeBytes[0];
		// data size: file size minus the 44 byte header
		sizeBytes = intToByte(fileLength - 44);
		header[40] = sizeBytes[3];
		header[41] = sizeBytes[2];
		header[42] = sizeBytes[1];
		header[43] = sizeBytes[0];

		wav.seek(0);
		wav.write(header);
		wav.close();
	}

	/**
	 * @function RecordStart 开始录制
	 * @param fileName
	 *            file name
	 * @param path_sdCard
	 *            storage root
	 * */
	public synchronized void RecordStart(String fileName, String path_sdCard) {

		if (mPlayerCallback != null)
			mPlayerCallback.Record_Start();

		name = fileName;
		path = path_sdCard + "/myBBCRadio/";
		new File(path).mkdirs();

		RecordingIn = true;

		// The header takes the format known right now; mSamplesRate stays 0 until the play thread
		// has read it from the decoder, so editWavSize writes the format again on stop.
		byte[] head = getWavHeader(mChannels, mSamplesRate);
		try {
			String myFilePath = path + name;
			File myFile = new File(myFilePath);

			// An existing file of the same name is replaced.
			if (!myFile.exists()) {
				myFile.createNewFile();
			} else {
				myFile.delete();
				myFile.createNewFile();
			}
			recordStream = new FileOutputStream(myFile);
			recordStream.write(head);

		} catch (IOException e) {
			e.printStackTrace();
			RecordStop();
		}
	}

	/**
	 * @function RecordStop 结束录制
	 * */
	public synchronized void RecordStop() {

		if (mPlayerCallback != null)
			mPlayerCallback.Record_Stop();

		RecordingIn = false;
		try {
			if (recordStream != null)
				recordStream.close();
			editWavSize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file = new File(path + name);
		// A file under 100 bytes holds little beyond the 44 byte header and is deleted.
		if (file.length() < 100) {
			file.delete();
		}

	}

	public boolean RecordState() {
		return RecordingIn;
	}

	protected void playImpl() throws Exception {
		boolean isBuffering = false;

		// Create 3 decode buffers up front, and then cycle through them
		byte[][] decodeBuffers = createDecodeBuffers(3, mSamplesRate, mChannels);
		byte[] decodeBuffer = decodeBuffers[0];
		int decodeBufferIndex = 0;

		// Create a feed for buffering and playing PCM
		mPcmFeed = createArrayPCMFeed(mSamplesRate, mChannels);
		Thread pcmfeedThread = new Thread(mPcmFeed);
		pcmfeedThread.start();

		this.mStartPlayThread = true;

		if (mPlayerCallback != null) {
			mPlayerCallback.playerStarted();
			mPlayerCallback.unmute();
			mPlayerCallback.audioBuffering(true);
		}

		while (!this.stopped) {
			int samplesRead = this.readPCM(decodeBuffer, decodeBuffer.length);
			// Negative means no data yet; the buffering callback fires only on the change into
			// this state, not on every empty read.
			if (samplesRead < 0 && !isBuffering) { // 无声音的时候显示缓存
				isBuffering = true;
				if (mPcmFeed.displayBuffering()) {
					if (mPlayerCallback != null) {
						mPlayerCallback.audioBuffering(true);
					}
				} else {
					if (mPlayerCallback != null) {
						mPlayerCallback.audioBuffering(false);
					}
				}
			} else {
				isBuffering = false;
			}

			if (samplesRead < 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// Zero bytes loops again at once, without the 50 ms sleep.
			if (samplesRead == 0) {
				continue;
			}

			// Record; RecordStart and RecordStop hold the same lock, so recordStream is not swapped or
			// closed during a write.
			synchronized (this) {
				if (RecordingIn) {
					recordStream.write(decodeBuffer, 0, samplesRead);
					long now = System.currentTimeMillis();

					// Free space is checked at most once per 5000 ms; below 100 the recording is
					// stopped and the callback warned.
					if ((now - lastSpaceCheck) > 5000) {// 每5秒读一次SD卡的可用容量，便于停止
						lastSpaceCheck = now;

						long freeMB = SdcardTools.readSDCard(Environment
								.getExternalStorageDirectory().getAbsolutePath());
						Log.i("++++++++++\u7480\ufe40\u61a1\u951b\ufffd",
								"\u9350\u546d\u74e8\u9357\u2033\u58bf\u6d63\u6b19\u7d30" + freeMB);
						if (freeMB < 100) {
							RecordStop();
							if (mPlayerCallback != null)
								mPlayerCallback.SDCARD_Warning();
							Log.e("++++++++++\u7480\ufe40\u61a1\u951b\ufffd",
									"\u9350\u546d\u74e8\u9357\u2032\u7b09\u74d2\ufffd\u934b\u6ec4\ue11b\u8930\u66e2\u7176");
						}
					}
				}
			}

			if (mPaused) {// 如果暂停状态，不播放
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				continue;
			}
			if (!mPcmFeed.feed(decodeBuffer, samplesRead) || this.stopped) {
				break;
			}
			decodeBufferIndex++;
			decodeBuffer = decodeBuffers[decodeBufferIndex % 3];
		}

		// A recording still open when the loop ends is closed so its header sizes get written.
		if (RecordingIn) {// 如果还在录制，停止
			RecordStop();
		}

		// If a new play() is waiting, keep the callback in buffering state instead of reporting
		// idle.
		if (mPlayerCallback != null) {
			if (mClickPlay)
				mPlayerCallback.audioBuffering(true);
			else
				mPlayerCallback.audioBuffering(false);
		}

		// Mark stopped before stopping the feed and joining its thread, so the other loops see the
		// end first.
		this.stopped = true;
		this.mStartPlayThread = false;

		// Stop the PCMFeed thread and wait for it to finish
		if (mPcmFeed != null) {
			mPcmFeed.stop();
		}
		pcmfeedThread.join();

		if (mPlayerCallback != null) {
			mPlayerCallback.playerStopped(0);
		}
	}

	private long readSDCard() {// 读取SDCard的可用容量（MB）
		String sdcard = Environment.getExternalStorageState();
		long m = 0;
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(sdcardDir.getPath());
			long blockSize = statFs.getBlockSize();
			long availCount = statFs.getAvailableBlocks();
			// Result in MB, 0 when storage is not mounted; 25600 free blocks of 4096 bytes give
			// 100.
			m = availCount * blockSize / 1024 / 1024;

		}
		return m;

	}

	private ArrayPCMFeed createArrayPCMFeed(int sampleRate, int channel) {
		int size = PCMFeed.msToBytes(audioBufferCapacityMs, sampleRate, channel);
		return new ArrayPCMFeed(sampleRate, channel, size, mPlayerCallback);
	}

	private byte[][] createDecodeBuffers(int numBuffers, int sampleRate, int channel) {
		int size = PCMFeed.msToBytes(decodeBufferCapacityMs, sampleRate, channel);
		byte[][] ret = new byte[numBuffers][];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = new byte[size];
		}
		return ret;
	}

	/**
	 * Is a decodeStream in progress (playing or paused)? This is different from
	 * MediaPlayer.isPlaying in that it will be true if playing or paused.
	 * 
	 * @return is the player currently playing
	 */
	public boolean isPlaying() {
		return mInDecodeThread || mStartPlayThread;
	}

	private void stop(boolean forPlayerClose) {
		if (mPlayerCallback != null) {
			mPlayerCallback.mute();
		}
		if (mInDecodeThread || mStartPlayThread) {
			// Resume a paused stream before stopping, since pause() toggles the flag.
			if (mPaused) {
				this.pause();
			}
		}
		stopped = true;
		mPaused = false;
		this.stopPlayer();
		// True goes through dispose and clears the URL; false keeps it for the restart in play().
		if (forPlayerClose)
			dispose();
		else
			dispose(false);

	}

	/**
	 * Stop the player if it's playing, and free up all resources.
	 */
	public void stop() {
		stop(true);
	}

	/**
	 * pause the stream
	 */
	public void pause() {
		Log.e("paused", "paused click");
		// Ignored when stopped; otherwise it toggles between paused and playing.
		if (!stopped) {
			if (mPcmFeed != null && mPcmFeed.atrack != null) {
				mPcmFeed.pause();
			}
			mPaused = !mPaused;
		}
	}

	/**
	 * Position tracking is not supported; always returns 0.
	 * 
	 * @return 0
	 */
	public int getCurrentPosition() {
		if (this.stopped) {
			return 0;
		} else {
			return 0;
		}
	}

	private void dispose(boolean clearUrl) {
		// mDisposing holds play()'s launcher loop until the reset below finishes.
		mDisposing = true;
		if (!this.stopped) {
			stop(false);
		}
		Log.e("11111ddispose", "11111ddispose");

		// Blocks until both worker threads exit, so it must not run on either of them.
		while (mInDecodeThread || mStartPlayThread) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		Log.e("22222ddispose", "22222ddispose");

		mInDecodeThread = false;
		if (clearUrl)
			mUrl = "";
		mStartPlayThread = false;
		stopped = true;
		mSamplesRateOrChannelsChanged = 0;
		mSamplesRate = 0;
		mChannels = 2;
		mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		mDisposing = false;
	}

	/**
	 * Stop the player if it's playing, wait for the playback threads to finish
	 * and reset the player state.
	 */
	public void dispose() {
		dispose(true);
	}

	/**
	 * Stop the player if it's playing and reset the player state.
	 */
	@Override
	public void finalize() {
		dispose();
	}

	/**
	 * Stop the player if it's playing and reset the player state.
	 */
	public void release() {
		this.finalize();
	}

	/**
	 * Calls back from JNI
	 * 
	 */
	private static void fromJNIcallBackStop(int a) {
		Log.e("fromJNIcallBackStop", "fromJNIcallBackStop(" + a + ")");

	}

	/**
	 * Also looked up by name from native code.
	 */
	private static void callBackPlayerStatus(int playerStatus) {
		Log.v("callBackPlayerStatus------>", playerStatus + "");
	}

	/**
	 * native methods
	 */
	private native void setJNIEnv();

	private native void test();

	private native void mainThread(String url);

	private native void stopPlayer();

	private native int getSampleRate();

	private native int getChannels();

	private native int getThreadExecuteFlag();

	private native int readPCM(byte[] data, int size);

}
