/*
 * Stand-in for Baidu's TTS SDK (not served by any registry): a synthesis error. The stand-in
 * SpeechSynthesizer never fails on a bag it accepted, so none is ever made.
 */
package com.baidu.tts.client;

public final class SpeechError {
	private SpeechError() {
	}
}
