/*
 * Stand-in for Baidu's TTS SDK (not served by any registry): the engine mode asked for. The
 * stand-in SpeechSynthesizer speaks nothing aloud in any mode.
 */
package com.baidu.tts.client;

public enum TtsMode {
	MIX
}
