/*
 * Robolectric tests of the crop screen, started with a corner string, a 272x342 image size and
 * isExpanded 0. They check that handles and four lines sit on the given corners, that too-close or
 * "null" corners fall back to the image bounds, that dragging moves a handle and its lines and the
 * result returns it, and which result codes expand and back give.
 */
package com.soldavia.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BellaVo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

	/** Top-left, bottom-left, bottom-right, top-right, as the review screen sends them. */
	private static final String CORNERS = "100.0,120.0s100.0,300.0s260.0,300.0s260.0,120.0";

	/**
	 * setup runs the activity up to visible, and idling the main looper runs layout work it has
	 * posted.
	 */
	private static ImageCropActivity start(String corners) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
				.putExtra("corners", corners).putExtra("imgWidth", 272)
				.putExtra("imgHeight", 342).putExtra("isExpanded", 0);
		ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void assertCentre(double x, double y, View handle) {
		// A handle's centre is its position plus half its size; the tolerance of 1 px absorbs the
		// integer halving.
		assertEquals(x, handle.getX() + handle.getWidth() / 2, 1);
		assertEquals(y, handle.getY() + handle.getHeight() / 2, 1);
	}

	private static List<DrawView> lines(Activity activity) {
		// Lines are found as DrawView children of the cropping root.
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.root1CroppingRelative);
		List<DrawView> lines = new ArrayList<DrawView>();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof DrawView)
				lines.add((DrawView) root.getChildAt(i));
		}
		return lines;
	}

	private static boolean showsExpandedPicture(Activity activity) {
		ImageView expand = (ImageView) activity.findViewById(R.id.btnCropExpand);
		// The expand button shows the autocrop bitmap only in the fallback case, compared pixel by
		// pixel with sameAs.
		return ((BitmapDrawable) expand.getDrawable()).getBitmap().sameAs(
				((BitmapDrawable) activity.getDrawable(R.drawable.autocrop)).getBitmap());
	}

	@Test
	public void handlesAndLinesOnPassedCorners() {
		ImageCropActivity activity = start(CORNERS);
		assertCentre(100, 120, activity.findViewById(R.id.icTopLeft));
		assertCentre(100, 300, activity.findViewById(R.id.icBottomLeft));
		assertCentre(260, 300, activity.findViewById(R.id.icBottomRight));
		assertCentre(260, 120, activity.findViewById(R.id.icTopRight));
		assertEquals(4, lines(activity).size());
		assertTrue(!showsExpandedPicture(activity));
	}

	@Test
	public void nullOrTooCloseCornersGiveDefaults() {
		// Bottom-left is only 3 px below top-left, which must count as too close.
		String tooClose = "100.0,120.0s100.0,123.0s260.0,300.0s260.0,120.0";
		for (String corners : new String[] { "null", tooClose }) {
			ImageCropActivity activity = start(corners);
			// Fallback handles sit on the image bounds offset by a 25 dp inset, so bottom-right is
			// at (272 + inset, 342 + inset).
			int inset = activity.dpToPx(25);
			assertCentre(inset, inset, activity.findViewById(R.id.icTopLeft));
			assertCentre(inset, 342 + inset, activity.findViewById(R.id.icBottomLeft));
			assertCentre(272 + inset, 342 + inset, activity.findViewById(R.id.icBottomRight));
			assertTrue(showsExpandedPicture(activity));
		}
	}

	private static void touch(View handle, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A single-pointer event with meta state 0, dispatched straight to the handle.
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		handle.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragMovesHandleAndLinesAndProcessReturnsIt() {
		ImageCropActivity activity = start(CORNERS);
		View topLeft = activity.findViewById(R.id.icTopLeft);
		touch(topLeft, MotionEvent.ACTION_DOWN, 100, 200);
		// The handle follows the finger's offset from the down event: 30 and 40 added to (100,
		// 120) gives (130, 160). The repeated move to the same point must not add the offset
		// again.
		touch(topLeft, MotionEvent.ACTION_MOVE, 130, 240);
		touch(topLeft, MotionEvent.ACTION_MOVE, 130, 240);
		touch(topLeft, MotionEvent.ACTION_UP, 130, 240);
		assertCentre(130, 160, topLeft);

		// Counts line ends at the moved corner; the top and left edges should both end there.
		int ends = 0;
		for (DrawView line : lines(activity)) {
			if (Math.abs(line.startX - 130) <= 1 && Math.abs(line.startY - 160) <= 1)
				ends++;
			if (Math.abs(line.stopX - 130) <= 1 && Math.abs(line.stopY - 160) <= 1)
				ends++;
		}
		// Still four lines after the drag, so old lines are replaced rather than added.
		assertEquals(4, lines(activity).size());
		assertEquals(2, ends);

		activity.findViewById(R.id.btnProcessCropping).performClick();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// x0 and y0 carry the dragged top-left corner.
		assertEquals(130, shadow.getResultIntent().getDoubleExtra("x0", 0), 1);
		assertEquals(160, shadow.getResultIntent().getDoubleExtra("y0", 0), 1);
		// the corners come back in the order they were given: x1, y1 is still bottom-left
		assertEquals(100, shadow.getResultIntent().getDoubleExtra("x1", 0), 1);
		assertEquals(300, shadow.getResultIntent().getDoubleExtra("y1", 0), 1);
		// Bottom-right was not dragged, so y2 keeps 300.
		assertEquals(300, shadow.getResultIntent().getDoubleExtra("y2", 0), 1);
	}

	@Test
	public void expandAndBackResults() {
		ImageCropActivity activity = start(CORNERS);
		activity.findViewById(R.id.btnCropExpand).performClick();
		// Expand gives RESULT_FIRST_USER with isExpanded 1 and finishes the screen.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("isExpanded", -1));
		assertTrue(activity.isFinishing());

		// A new screen, because the first one has finished.
		activity = start(CORNERS);
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
