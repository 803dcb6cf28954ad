/*
 * Stand-in for Baidu's TTS SDK (not served by any registry): the answer of the licence check. The
 * stand-in SpeechSynthesizer always refuses: isSuccess() is false and getTtsError() says why.
 */
package com.baidu.tts.answer.auth;

public final class AuthInfo {
	public static final class TtsError {
		private final String detailMessage;

		TtsError(String detailMessage) {
			this.detailMessage = detailMessage;
		}

		public String getDetailMessage() {
			return detailMessage;
		}
	}

	private final TtsError ttsError;

	private AuthInfo(TtsError ttsError) {
		this.ttsError = ttsError;
	}

	public static AuthInfo refused(String message) {
		return new AuthInfo(new TtsError(message));
	}

	public boolean isSuccess() {
		return false;
	}

	public TtsError getTtsError() {
		return ttsError;
	}
}
