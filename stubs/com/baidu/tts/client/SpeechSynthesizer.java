/*
 * Stand-in for Baidu's TTS SDK (not served by any registry). It speaks nothing aloud: auth() always
 * refuses (the app's keys are placeholders and the licence check stays in force), but speak() and
 * batchSpeak() still queue their bags and, on the main looper, one bag after another, log each text
 * with android.util.Log and hand it to the listener: onSynthesizeStart, onSynthesizeDataArrived,
 * onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged, onSpeechFinish. pause() holds the
 * queue, resume() goes on, stop() and release() drop what is not yet spoken.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.tts.answer.auth.AuthInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
	public static final String PARAM_SPEAKER = "speaker";
	public static final String PARAM_VOLUME = "volume";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_DEFAULT = "mix_mode_default";

	private static final String TAG = "SpeechSynthesizer";
	private static SpeechSynthesizer instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<SpeechSynthesizeBag>();
	private final Map<String, String> params = new HashMap<String, String>();
	private Context context;
	private SpeechSynthesizerListener listener;
	private boolean paused;
	private boolean posted;
	/** Counts the stops, so a bag cut off by stop() gets no further callbacks. */
	private int generation;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			speakNext();
		}
	};

	private SpeechSynthesizer() {
	}

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	public synchronized void setContext(Context context) {
		this.context = context;
	}

	public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	/**
	 * Kept but never read: speaker, volume and model files change nothing here, unlike Baidu's
	 * synthesizer, which applies them.
	 */
	public synchronized void setParam(String key, String value) {
		params.put(key, value);
	}

	/** The keys are not kept: the stand-in checks no licence with them. */
	public void setAppId(String appId) {
	}

	public void setApiKey(String apiKey, String secretKey) {
	}

	/** Always refuses: the app's keys are placeholders, and this stand-in holds no licence. */
	public AuthInfo auth(TtsMode mode) {
		Log.w(TAG, "auth refused: the app id and keys are placeholders");
		return AuthInfo.refused("语音授权失败：应用的 AppId、ApiKey 和 SecretKey 是占位符");
	}

	/**
	 * Always 0 and loads no engine, whatever the mode; Baidu's returns an error code when
	 * initialisation fails.
	 */
	public int initTts(TtsMode mode) {
		return 0;
	}

	public int loadEnglishModel(String textModelFile, String speechModelFile) {
		return 0;
	}

	/** 0 when the bag is queued, -1 when it has no text. */
	public synchronized int speak(SpeechSynthesizeBag bag) {
		if (!valid(bag)) {
			return -1;
		}
		queue.add(bag);
		schedule();
		return 0;
	}

	/** 0 when all bags are queued, -1 (and none queued) when the list is empty or a bag has no text. */
	public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
		if (bags == null || bags.isEmpty()) {
			return -1;
		}
		for (SpeechSynthesizeBag bag : bags) {
			if (!valid(bag)) {
				return -1;
			}
		}
		queue.addAll(bags);
		schedule();
		return 0;
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		schedule();
	}

	public synchronized void stop() {
		generation++;
		queue.clear();
		handler.removeCallbacks(next);
		posted = false;
	}

	/** Stops; the instance stays usable, as other screens share it. */
	public synchronized void release() {
		stop();
		context = null;
	}

	private static boolean valid(SpeechSynthesizeBag bag) {
		return bag != null && bag.text != null && bag.text.length() > 0;
	}

	private void schedule() {
		if (!posted && !paused && !queue.isEmpty()) {
			posted = true;
			handler.post(next);
		}
	}

	private void speakNext() {
		SpeechSynthesizeBag bag;
		SpeechSynthesizerListener l;
		int run;
		synchronized (this) {
			posted = false;
			if (paused) {
				return;
			}
			bag = queue.poll();
			l = listener;
			run = generation;
		}
		if (bag == null) {
			return;
		}
		String id = bag.utteranceId;
		int length = bag.text.length();
		Log.i(TAG, "speak [" + id + "] " + bag.text);
		if (l != null) {
			l.onSynthesizeStart(id);
			if (alive(run)) {
				// An empty array: no audio is made here, whereas Baidu's passes the synthesized
				// audio.
				l.onSynthesizeDataArrived(id, new byte[0], length);
			}
			if (alive(run)) {
				l.onSynthesizeFinish(id);
			}
			if (alive(run)) {
				l.onSpeechStart(id);
			}
			if (alive(run)) {
				l.onSpeechProgressChanged(id, length);
			}
			if (alive(run)) {
				l.onSpeechFinish(id);
			}
		}
		synchronized (this) {
			schedule();
		}
	}

	private synchronized boolean alive(int run) {
		return run == generation;
	}
}
