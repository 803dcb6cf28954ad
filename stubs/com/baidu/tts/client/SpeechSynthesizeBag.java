/*
 * Stand-in for Baidu's TTS SDK (not served by any registry): one text to speak and its utterance
 * id, handed to the listener by the stand-in SpeechSynthesizer.
 */
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
	String text;
	String utteranceId;

	public void setText(String text) {
		this.text = text;
	}

	public void setUtteranceId(String utteranceId) {
		this.utteranceId = utteranceId;
	}
}
