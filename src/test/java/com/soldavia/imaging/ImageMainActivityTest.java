/*
 * Robolectric tests of the review screen, opened with an imageUri extra that points at a freshly
 * written page picture. They cover opening from a JSON-wrapped URI, the results of save, retry and
 * back, the brightness and contrast panel, rotating with a pending adjustment, handing corners to
 * the crop screen and applying the ones it returns, and pinch zoom on the cropped picture.
 */
package com.soldavia.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BellaVo.R;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.Point;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageMainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File picture;

	@Before
	public void makePicture() {
		// Rewritten before every test in that test's own temporary folder, so edits made by one
		// test never reach another.
		picture = Pictures.page(folder.getRoot());
	}

	private ImageMainActivity open(String imageUri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				ImageMainActivity.class).putExtra("imageUri", imageUri);
		ImageMainActivity activity = Robolectric
				.buildActivity(ImageMainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Delivers window focus by hand, after the layout work has been idled.
		activity.onWindowFocusChanged(true);
		return activity;
	}

	@Test
	public void opensOnWrappedUri() {
		// Wraps the file URI as the JSON object {"path": ...}, with each slash escaped as \/,
		// which the screen must unwrap.
		String wrapped = "{\"path\":\"file:\\/\\/" + picture.getPath().replace("/", "\\/") + "\"}";
		ImageMainActivity activity = open(wrapped);

		Drawable shown = ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable();
		assertNotNull(shown);
		// A width of 400 shows the generated picture itself was decoded.
		assertEquals(Pictures.WIDTH, shown.getIntrinsicWidth());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(activity.getActionBar());
	}

	@Test
	public void saveRetryAndBack() {
		ImageMainActivity activity = open("file://" + picture.getPath());
		// Back on its own must not close the review screen.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// Save gives RESULT_OK and finishes the screen.
		activity.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		activity = open("file://" + picture.getPath());
		// Retry gives RESULT_CANCELED and finishes the screen.
		activity.findViewById(R.id.btnIRetry).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	private static int shownRed(ImageView view, int x, int y) {
		return Color.red(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y));
	}

	private static void dragEnds(ImageMainActivity activity, int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		// The screen applies a value when a drag ends, so the test sets the progress and then
		// calls the stop callback itself.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void rotateSavesAdjustmentAndTurnsFile() {
		ImageMainActivity activity = open("file://" + picture.getPath());
		activity.findViewById(R.id.btnConbright).performClick();
		// Bar 80 adds 120 to every channel, while bar 50, as set after refresh, adds nothing.
		dragEnds(activity, R.id.seekBarBright, 80);
		// Rotating with an adjustment pending writes it into the file and turns the file. The
		// turned picture's top-left pixel was the original bottom-left background, so it reads 30
		// + 120.
		activity.findViewById(R.id.btnRotate).performClick();

		Mat turned = Pictures.read(picture);
		assertEquals(Pictures.HEIGHT, turned.width());
		assertEquals(Pictures.WIDTH, turned.height());
		assertEquals(Pictures.DARK + 120, turned.get(0, 0)[0], 0);
		ImageView image = (ImageView) activity.findViewById(R.id.imageView2);
		// The shown picture is turned too, so it is now 300 wide.
		assertEquals(Pictures.HEIGHT, image.getDrawable().getIntrinsicWidth());

		// a second adjustment and turn work on the turned picture
		dragEnds(activity, R.id.seekBarBright, 50);
		// Two turns restore the 400 width. With the bar back at 50 the pixel is plain DARK again,
		// not DARK + 120, because adjustments start from the loaded copy rather than from the
		// saved file.
		activity.findViewById(R.id.btnRotate).performClick();
		turned = Pictures.read(picture);
		assertEquals(Pictures.WIDTH, turned.width());
		assertEquals(Pictures.DARK, turned.get(0, 0)[0], 0);
	}

	@Test
	public void brightnessContrastResetAndClose() {
		ImageMainActivity activity = open("file://" + picture.getPath());
		ImageView image = (ImageView) activity.findViewById(R.id.imageView2);
		View panel = activity.findViewById(R.id.loBright);
		activity.findViewById(R.id.btnConbright).performClick();
		// The brightness button opens the panel.
		assertEquals(View.VISIBLE, panel.getVisibility());

		dragEnds(activity, R.id.seekBarBright, 80);
		assertEquals("80/100", text(activity, R.id.txtvalbright));
		// The preview bitmap shows 30 + 120 = 150 at (5, 5).
		assertEquals(Pictures.DARK + 120, shownRed(image, 5, 5));
		dragEnds(activity, R.id.seekBarContrast, 50);
		assertEquals("50/100", text(activity, R.id.txtvalcontrast));
		// Contrast 50 halves the pixel before the offset: 15 + 120 = 135 on the background and 115
		// + 120 = 235 on the page.
		assertEquals(Pictures.DARK / 2 + 120, shownRed(image, 5, 5));
		assertEquals(Pictures.LIGHT / 2 + 120, shownRed(image, 200, 150));

		// Refresh puts the bars back to 50 and 100 and shows the unadjusted picture.
		activity.findViewById(R.id.btnrefresh).performClick();
		assertEquals("50/100", text(activity, R.id.txtvalbright));
		assertEquals("100/100", text(activity, R.id.txtvalcontrast));
		assertEquals(Pictures.DARK, shownRed(image, 5, 5));
		activity.findViewById(R.id.btnloclose).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** Clicks Crop and returns the intent that starts the crop screen. */
	private static Intent startCrop(ImageMainActivity activity) {
		activity.findViewById(R.id.btnICrop).performClick();
		// The shadow records the intent passed to startActivityForResult.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static Intent corners(double... xy) {
		// Builds extras x0, y0 to x3, y3 from eight numbers, in the same shape as the crop
		// screen's result.
		Intent data = new Intent();
		for (int i = 0; i < 4; i++) {
			data.putExtra("x" + i, xy[2 * i]).putExtra("y" + i, xy[2 * i + 1]);
		}
		return data;
	}

	@Test
	public void cropFindsPageAndAppliesCorners() {
		ImageMainActivity activity = open("file://" + picture.getPath());
		ImageView image = (ImageView) activity.findViewById(R.id.imageView2);
		// Cancelling the crop brings the adjust button back.
		shadowOf(activity).receiveResult(startCrop(activity), Activity.RESULT_CANCELED, new Intent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnConbright).getVisibility());
		Intent crop = startCrop(activity);
		// While the crop screen is open, the crop button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.btnICrop).getVisibility());
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(0, crop.getIntExtra("isExpanded", -1));

		// corners arrive top-left, bottom-left, bottom-right, top-right, in view pixels shifted
		// by four margins
		double shift = 4 * activity.dpToPx(6);
		// The picture is shown stretched to the view, so picture pixels map to view pixels through
		// these factors.
		double sx = image.getWidth() / (double) Pictures.WIDTH;
		double sy = image.getHeight() / (double) Pictures.HEIGHT;
		String[] sent = crop.getStringExtra("corners").split("s");
		assertEquals(4, sent.length);
		double[] xy = new double[8];
		// PAGE reordered to top-left, bottom-left, bottom-right, top-right to match the order
		// sent.
		Point[] page = { Pictures.PAGE[0], Pictures.PAGE[3], Pictures.PAGE[2], Pictures.PAGE[1] };
		for (int i = 0; i < 4; i++) {
			xy[2 * i] = Double.parseDouble(sent[i].split(",")[0]);
			xy[2 * i + 1] = Double.parseDouble(sent[i].split(",")[1]);
			// The tolerance is 4 picture pixels, converted to view units.
			assertEquals(page[i].x * sx + shift, xy[2 * i], 4 * sx);
			assertEquals(page[i].y * sy + shift, xy[2 * i + 1], 4 * sy);
		}

		// Returns the sent corners unchanged. The screen must undo the margin shift and scaling,
		// which gives about 251x191, the longer top edge and left edge of the page.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, corners(xy));
		Mat cropped = Pictures.read(picture);
		assertEquals(251, cropped.width(), 6);
		assertEquals(191, cropped.height(), 6);
		// The two inner corners and the middle of the straightened page must all be the light page
		// colour.
		for (double[] at : new double[][] { { 10, 10 }, { 240, 180 }, { 125, 95 } }) {
			assertEquals(Pictures.LIGHT, cropped.get((int) at[1], (int) at[0])[0], 2);
		}
		// After a crop, the zoomable view replaces the plain image view and Save appears.
		assertEquals(View.GONE, image.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.touchimage).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The matrix scales evenly on both axes, so the x scale gives the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers on a horizontal line through the view's centre, spread from one span to another. */
	private static void pinch(View view, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action's index bits for the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(finger(view, t, MotionEvent.ACTION_DOWN, from, 1));
		view.dispatchTouchEvent(finger(view, t, MotionEvent.ACTION_POINTER_DOWN | second, from, 2));
		// Five moves change the span evenly; from 200 to 300 they give 220, 240, 260, 280 and 300.
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(finger(view, t + 10 * i, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 5, 2));
		}
		// The second finger lifts before the first, as a real pinch ends.
		view.dispatchTouchEvent(finger(view, t + 60, MotionEvent.ACTION_POINTER_UP | second, to, 2));
		view.dispatchTouchEvent(finger(view, t + 60, MotionEvent.ACTION_UP, to, 1));
	}

	private static MotionEvent finger(View view, long t, int action, float span, int count) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers sit symmetrically about the centre, span apart; in a 400-wide view a span of
			// 200 puts them at x 100 and x 300.
			coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
			coords[i].y = view.getHeight() / 2f;
		}
		// Meta and button state 0, precision 1 on both axes, device 0, no edge flags, a
		// touchscreen source and no flags.
		return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void pinchZoomsCroppedPicture() {
		ImageMainActivity activity = open("file://" + picture.getPath());
		Intent crop = startCrop(activity);
		// Crops using view corners (60,60) to (200,200); the result is shown in the zoomable view.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				corners(60, 60, 60, 200, 200, 200, 200, 60));
		// Idling lays out the zoomable view, which sets its whole-picture fit.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView touch = (ImageView) activity.findViewById(R.id.touchimage);
		// whole is the fitted scale, which is zoom 1.
		float whole = scale(touch);

		// Spreading from 200 to 300 aims at 1.5 times the fit, so the scale must pass 1.2 times
		// it.
		pinch(touch, 200, 300);
		assertTrue(scale(touch) > whole * 1.2f);
		// Narrowing from 300 to 180 would net 0.9 of the fit, but the clamp stops at zoom 1, so
		// the scale returns to whole.
		pinch(touch, 300, 180);
		assertEquals(whole, scale(touch), whole / 1000);
	}
}
