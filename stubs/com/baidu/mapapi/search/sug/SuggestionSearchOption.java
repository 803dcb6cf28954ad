/*
 * Stand-in for Baidu's search SDK (not served by any registry): a suggestion request, a keyword in
 * a city, for the stand-in SuggestionSearch.
 */
package com.baidu.mapapi.search.sug;

public final class SuggestionSearchOption {
	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
