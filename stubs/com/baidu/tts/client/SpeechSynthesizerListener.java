/*
 * Stand-in for Baidu's TTS SDK (not served by any registry): told by the stand-in
 * SpeechSynthesizer, on the main looper, of each bag's synthesis and speech, in this order:
 * onSynthesizeStart, onSynthesizeDataArrived, onSynthesizeFinish, onSpeechStart,
 * onSpeechProgressChanged, onSpeechFinish.
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
	void onSynthesizeStart(String utteranceId);

	void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress);

	void onSynthesizeFinish(String utteranceId);

	void onSpeechStart(String utteranceId);

	void onSpeechProgressChanged(String utteranceId, int progress);

	void onSpeechFinish(String utteranceId);

	void onError(String utteranceId, SpeechError error);
}
