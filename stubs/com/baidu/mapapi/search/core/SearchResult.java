/*
 * Stand-in for Baidu's search SDK (not served by any registry): what every search result has, its
 * error. The stand-in searches look up the stand-in place table (com/baidu/places.json) and set
 * RESULT_NOT_FOUND when nothing matches.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
