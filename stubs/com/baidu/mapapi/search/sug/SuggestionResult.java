/*
 * Stand-in for Baidu's search SDK (not served by any registry): the places of the stand-in place
 * table that the stand-in SuggestionSearch found. With none, error is RESULT_NOT_FOUND and
 * getAllSuggestions() is null.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.PlaceTable;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionResult extends SearchResult {
	public static final class SuggestionInfo {
		public final String key;
		public final String city;
		public final String district;
		public final String uid;
		public final LatLng pt;

		SuggestionInfo(PlaceTable.Place place) {
			key = place.name;
			city = place.city;
			district = place.district;
			uid = place.uid;
			pt = new LatLng(place.latitude, place.longitude);
		}
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<PlaceTable.Place> places) {
		if (places.isEmpty()) {
			error = ERRORNO.RESULT_NOT_FOUND;
			suggestions = null;
		} else {
			suggestions = new ArrayList<SuggestionInfo>();
			for (PlaceTable.Place p : places) {
				suggestions.add(new SuggestionInfo(p));
			}
		}
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
