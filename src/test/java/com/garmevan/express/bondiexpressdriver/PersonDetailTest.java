/*
 * Checks the PersonDetail screen against the Backend rule's server while logged in as driver 1001.
 * Each photo slot is uploaded at its own pixel width, so any image view can be matched to its slot
 * by width alone. The tests reach PersonDetail from PersonCenter's photo or build it directly,
 * wait for the downloads with Backend.await, then click photos and build PhotoView from the intent
 * each click records. clean runs both before and after every test, so the image folder starts and
 * ends absent.
 */
package com.garmevan.express.bondiexpressdriver;

import static com.garmevan.express.bondiexpressdriver.PersonCenterTest.text;
import static com.garmevan.express.bondiexpressdriver.PersonCenterTest.width;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garmevan.express.Backend;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The driver's details and six photos, opened from PersonCenter's photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonDetailTest {
	/** PersonDetail's PICTUREPATH. */
	private static final File FOLDER = new File("/sdcard/garmevan/images");

	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		// Logs in first so the screens have a driver, then clears FOLDER so a file cached by an
		// earlier test cannot pass the width checks.
		PersonCenterTest.loginAs1001();
		clean();
	}

	/** The screen makes the folder and reuses files found there: none before, none left after. */
	@After
	public void clean() {
		// listFiles returns null when the folder is absent, and the loop condition allows for
		// that; files go first because File.delete removes only empty directories.
		File[] files = FOLDER.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// Deletes FOLDER, then each parent in turn while it is empty; the first delete that fails
		// ends the loop, so a parent that still holds other entries is kept.
		for (File dir = FOLDER; dir != null && dir.delete(); dir = dir.getParentFile()) {
		}
	}

	@Test
	public void showsMyInfoAndEachPhotoOpensInPhotoView() throws Exception {
		for (int p = 1; p <= 6; p++) {
			// Slots p1 to p6 get widths 1 to 6; p4's width, 4, is also what ivPDPhoto must show.
			PersonCenterTest.upload("p" + p, p); // told apart by their widths
		}
		Activity pc = Robolectric.buildActivity(PersonCenter.class).setup().get();
		pc.findViewById(R.id.ivPCPhoto).performClick();
		Activity detail = Robolectric.buildActivity(PersonDetail.class, shadowOf(pc).getNextStartedActivity()).setup().get();
		// In slot order, so photos[i] should show width i+1.
		int[] photos = {R.id.cibPDServicePic, R.id.cibPDDriveCardPic, R.id.cibPDRunCardPic, R.id.cibPDDriverPic,
				R.id.cibPDIDCardPic, R.id.cibPDCarPic};
		// each view starts with the 48 px placeholder, so wait for the downloaded widths themselves
		Backend.await(() -> java.util.stream.IntStream.range(0, 6).allMatch(i -> width(detail, photos[i]) == i + 1)
				&& width(detail, R.id.ivPDPhoto) == 4 && text(detail, R.id.tvPDLiencePlate).length() > 0);
		assertEquals("张伟", text(detail, R.id.tvPDDriverName));
		assertEquals("小面包车", text(detail, R.id.tvPDCarModel));
		assertEquals("13800000001", text(detail, R.id.tvPDPhone));
		assertEquals("北京", text(detail, R.id.tvPDCity));
		assertEquals("京A12345", text(detail, R.id.tvPDLiencePlate));
		assertEquals(4, width(detail, R.id.ivPDPhoto));

		// Each click must start PhotoView on a file saved under FOLDER, and PhotoView must show
		// the same width as the slot that was clicked.
		for (int p = 1; p <= 6; p++) {
			assertEquals(p, width(detail, photos[p - 1]));
			detail.findViewById(photos[p - 1]).performClick();
			Intent view = shadowOf(detail).getNextStartedActivity();
			String path = view.getStringExtra("ImageURL");
			assertTrue(path, path.startsWith(FOLDER.getPath() + "/") && new File(path).isFile());
			Activity photo = Robolectric.buildActivity(PhotoView.class, view).setup().get();
			assertEquals(p, width(photo, R.id.ivPVImage));
		}
	}

	@Test
	public void aPhotoChangedOnTheServerIsTheOneOpened() throws Exception {
		// The first pass stores p1 at width 3; the second re-uploads it at width 5, so opening a
		// stale file from FOLDER would show 3.
		for (int width : new int[] {3, 5}) {
			PersonCenterTest.upload("p1", width);
			Activity detail = Robolectric.buildActivity(PersonDetail.class).setup().get();
			Backend.await(() -> width(detail, R.id.cibPDServicePic) == width);
			detail.findViewById(R.id.cibPDServicePic).performClick();
			Activity photo = Robolectric.buildActivity(PhotoView.class, shadowOf(detail).getNextStartedActivity()).setup().get();
			assertEquals(width, width(photo, R.id.ivPVImage));
		}
	}
}
