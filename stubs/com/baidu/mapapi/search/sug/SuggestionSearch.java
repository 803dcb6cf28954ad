/*
 * Stand-in for Baidu's search SDK (not served by any registry). Instead of Baidu's suggestion
 * service it looks the keyword up in the stand-in place table (com/baidu/places.json), among the
 * places of the request's city whose name or address contains it. The result reaches the listener
 * later, posted on the main looper; destroy() drops results not yet delivered.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.PlaceTable;

public final class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult(PlaceTable.find(option.keyword, option.city));
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetSuggestionResultListener l = listener;
				if (l != null) {
					l.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
