/*
 * Part of the stand-ins for Baidu's map, location, search and offline map SDKs (not served by any
 * registry). Not an SDK class: the small place table they all share, read from
 * com/baidu/places.json on the classpath. It holds a few cities (with their offline map sizes) and
 * some named places with coordinates and address text.
 */
package com.baidu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {

	public static final class Province {
		public final int id;
		public final String name;

		Province(JSONObject o) throws JSONException {
			id = o.getInt("id");
			name = o.getString("name");
		}
	}

	public static final class City {
		public final int id;
		public final String name;
		/** Empty for a city that belongs to no province. */
		public final String province;
		public final double latitude;
		public final double longitude;
		/** Size of the city's offline map in bytes. */
		public final long size;
		public final boolean hot;

		City(JSONObject o) throws JSONException {
			id = o.getInt("id");
			name = o.getString("name");
			province = o.optString("province", "");
			latitude = o.getDouble("lat");
			longitude = o.getDouble("lng");
			size = o.getLong("size");
			hot = o.optBoolean("hot", false);
		}
	}

	public static final class Place {
		public final String uid;
		public final String name;
		public final String city;
		public final String district;
		public final String address;
		public final double latitude;
		public final double longitude;

		Place(JSONObject o) throws JSONException {
			uid = o.getString("uid");
			name = o.getString("name");
			city = o.getString("city");
			district = o.optString("district", "");
			address = o.getString("address");
			latitude = o.getDouble("lat");
			longitude = o.getDouble("lng");
		}
	}

	private static List<Province> provinces;
	private static List<City> cities;
	private static List<Place> places;

	private PlaceTable() {
	}

	public static synchronized List<Province> provinces() {
		load();
		return provinces;
	}

	public static synchronized List<City> cities() {
		load();
		return cities;
	}

	public static synchronized List<Place> places() {
		load();
		return places;
	}

	/** The city of that name, "北京" and "北京市" alike; null when there is none. */
	public static City city(String name) {
		for (City c : cities()) {
			if (sameCity(c.name, name)) {
				return c;
			}
		}
		return null;
	}

	/** The place nearest to the point; null only when the table has no places. */
	public static Place nearest(double latitude, double longitude) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : places()) {
			double d = distance(latitude, longitude, p.latitude, p.longitude);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/**
	 * The places in the city (any city when it is empty) whose name or address contains the
	 * keyword, or whose name the keyword contains. No keyword finds nothing.
	 */
	public static List<Place> find(String keyword, String city) {
		List<Place> found = new ArrayList<Place>();
		String k = keyword == null ? "" : keyword.trim();
		if (k.length() == 0) {
			return found;
		}
		for (Place p : places()) {
			if (city != null && city.trim().length() > 0 && !sameCity(p.city, city)) {
				continue;
			}
			if (p.name.contains(k) || p.address.contains(k) || k.contains(p.name)) {
				found.add(p);
			}
		}
		return found;
	}

	/** Whether two city names mean the same city, with or without the trailing "市". */
	public static boolean sameCity(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		return shortName(a).equals(shortName(b));
	}

	private static String shortName(String city) {
		String s = city.trim();
		return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static void load() {
		if (places != null) {
			return;
		}
		try (InputStream in = PlaceTable.class.getResourceAsStream("places.json")) {
			if (in == null) {
				throw new IllegalStateException("com/baidu/places.json is not on the classpath");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			List<Province> ps = new ArrayList<Province>();
			JSONArray a = root.getJSONArray("provinces");
			for (int i = 0; i < a.length(); i++) {
				ps.add(new Province(a.getJSONObject(i)));
			}
			List<City> cs = new ArrayList<City>();
			a = root.getJSONArray("cities");
			for (int i = 0; i < a.length(); i++) {
				cs.add(new City(a.getJSONObject(i)));
			}
			List<Place> pl = new ArrayList<Place>();
			a = root.getJSONArray("places");
			for (int i = 0; i < a.length(); i++) {
				pl.add(new Place(a.getJSONObject(i)));
			}
			provinces = Collections.unmodifiableList(ps);
			cities = Collections.unmodifiableList(cs);
			places = Collections.unmodifiableList(pl);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read com/baidu/places.json", e);
		}
	}
}
