/*
 * Checks DBAdapter's settings table and path table on the Robolectric application's database,
 * opening a fresh adapter before each test and closing it after.
 */
package com.garmevan.express.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private DBAdapter dbAdapter;

	@Before
	public void open() {
		dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());
		// open reports success as a boolean, so a failure stops the test before any query.
		assertTrue(dbAdapter.open());
	}

	@After
	public void close() {
		dbAdapter.close();
	}

	@Test
	public void settingIsKeptUpdatedAndDeleted() {
		// A missing setting gives back the default passed in.
		assertEquals("default", dbAdapter.selectAPPSetting("name", "default"));
		// saveAPPSetting returns true when it inserts a new name and false when it updates an
		// existing one.
		assertTrue("first save inserts", dbAdapter.saveAPPSetting("name", "13800000001"));
		assertFalse("second save updates", dbAdapter.saveAPPSetting("name", "13800000002"));
		assertEquals("13800000002", dbAdapter.selectAPPSetting("name", ""));
		assertTrue(dbAdapter.deleteAPPSetting("name"));
		assertEquals("", dbAdapter.selectAPPSetting("name", ""));
	}

	@Test
	public void pathsComeBackInOrderUntilDeleted() {
		// Points come back as LatLng in the order they were inserted, latitude first.
		dbAdapter.insertPaths(39.9, 116.4);
		dbAdapter.insertPaths(31.2, 121.5);
		ArrayList<LatLng> paths = dbAdapter.selectPaths();
		assertEquals(2, paths.size());
		assertEquals(39.9, paths.get(0).latitude, 0);
		assertEquals(116.4, paths.get(0).longitude, 0);
		assertEquals(121.5, paths.get(1).longitude, 0);
		dbAdapter.deletePaths();
		assertTrue(dbAdapter.selectPaths().isEmpty());
	}
}
