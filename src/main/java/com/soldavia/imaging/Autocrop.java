/*
 * Edits a picture file with OpenCV: quarter turns, finding a page outline, a perspective crop to
 * four corners, and brightness and contrast. Brightness and contrast work on a copy read once by
 * the path constructor and kept in loaded. The brightness, contrast, save and refresh calls share
 * that copy, the two settings and the pending flag, and each render starts again from loaded
 * rather than from the file. rotate turns loaded too, so the copy keeps the file's orientation.
 * cropOutline gives corners in a fixed order, and processWithCrop sorts whatever four corners it
 * gets.
 */
package com.soldavia.imaging;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Picture operations of the review screen on OpenCV. Paths are plain file paths; files are read
 * and written in place, keeping their format.
 */
public class Autocrop {

	static {
		// Loads the OpenCV native library when the class is first used, before any Mat is built or
		// any Imgcodecs call runs.
		nu.pattern.OpenCV.loadLocally();
	}

	/**
	 * The picture loaded for brightness and contrast, with the settings that apply to it. Contrast
	 * is a percentage: 100 leaves the picture as it is.
	 */
	private Mat loaded;
	/**
	 * An offset added to every channel after contrast is applied; 0 leaves pixels as they are.
	 */
	private int brightness = 0;
	private float contrast = 100;
	/**
	 * True when a setting has been rendered as a preview but not yet written; adjust with preview
	 * false and save both clear it.
	 */
	private boolean pending = false;

	public Autocrop() {
	}

	public Autocrop(String path) {
		// Only this constructor sets loaded; brightness, contrast and a pending save all read it
		// through adjusted.
		loaded = Imgcodecs.imread(path);
	}

	/**
	 * Turns the picture a quarter turn clockwise per turn and writes it back. A picture loaded for
	 * adjusting turns with it, so later adjustments keep the turn.
	 */
	public void rotate(String path, int turns) {
		Mat picture = Imgcodecs.imread(path);
		for (int i = 0; i < turns; i++) {
			// Rotates in place, with the same Mat as source and target. Each turn swaps width and
			// height, so one turn of a 400x300 picture gives 300x400; zero or negative turns skip
			// the loop and only write the picture back.
			Core.rotate(picture, picture, Core.ROTATE_90_CLOCKWISE);
			// Keeps loaded in the same orientation as the file, so the next adjusted render
			// matches the picture on disk.
			if (loaded != null)
				Core.rotate(loaded, loaded, Core.ROTATE_90_CLOCKWISE);
		}
		Imgcodecs.imwrite(path, picture);
	}

	public Bitmap brightness(int offset, boolean preview, String path) {
		brightness = offset;
		return adjust(preview, path);
	}

	public Bitmap contrast(float value, boolean preview, String path) {
		contrast = value;
		return adjust(preview, path);
	}

	/**
	 * Writes the adjusted picture only when a setting changed since loading or the last save.
	 */
	public void save(String path) {
		// Writes the adjusted copy of loaded, not the file's current pixels; with nothing pending
		// the file is left alone, even if it was overwritten meanwhile.
		if (pending) {
			Imgcodecs.imwrite(path, adjusted());
			pending = false;
		}
	}

	/**
	 * Resets to the identity settings without rendering or writing anything, so a save straight
	 * after this does nothing.
	 */
	public void refresh() {
		brightness = 0;
		contrast = 100;
		pending = false;
	}

	/**
	 * Finds the page's outline: the largest convex four-cornered contour covering at least a fifth
	 * of the picture. Returns its corners top-left, bottom-left, bottom-right, top-right, then a
	 * fifth point holding the picture's width and height, or null when there is none.
	 */
	public List<Point> cropOutline(String path) {
		Mat picture = Imgcodecs.imread(path);
		Mat edges = new Mat();
		// Gray, then a 5x5 blur to damp noise, then Canny with thresholds 50 and 150, then a
		// dilation with the default 3x3 kernel that closes small gaps so a page edge forms one
		// contour.
		Imgproc.cvtColor(picture, edges, Imgproc.COLOR_BGR2GRAY);
		Imgproc.GaussianBlur(edges, edges, new Size(5, 5), 0);
		Imgproc.Canny(edges, edges, 50, 150);
		Imgproc.dilate(edges, edges, new Mat());
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		// RETR_LIST returns every contour with no hierarchy, so outlines nested inside others are
		// candidates too.
		Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST,
				Imgproc.CHAIN_APPROX_SIMPLE);

		// Sets the floor a candidate must beat; for 400x300 it is 24000. Each accepted quad then
		// raises the floor to its own area, so only a strictly larger one replaces it and ties
		// keep the first found.
		double bestArea = picture.width() * picture.height() / 5.0;
		Point[] best = null;
		for (MatOfPoint contour : contours) {
			MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
			MatOfPoint2f approx = new MatOfPoint2f();
			// The tolerance is 2% of the closed perimeter, so slightly bent or rounded page sides
			// still reduce to four vertices.
			Imgproc.approxPolyDP(curve, approx,
					0.02 * Imgproc.arcLength(curve, true), true);
			// The area is taken from the simplified polygon, not from the raw contour.
			double area = Imgproc.contourArea(approx);
			if (approx.total() == 4 && area > bestArea
					&& Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
				bestArea = area;
				// order returns top-left, top-right, bottom-right, bottom-left.
				best = order(approx.toList());
			}
		}
		if (best == null) {
			return null;
		}
		// Reorders to top-left, bottom-left, bottom-right, top-right: best[3] is the bottom-left
		// corner and best[1] is the top-right corner.
		List<Point> corners = new ArrayList<Point>();
		corners.add(best[0]);
		corners.add(best[3]);
		corners.add(best[2]);
		corners.add(best[1]);
		// Not a corner: it carries the pixel size that the four corners are measured in.
		corners.add(new Point(picture.width(), picture.height()));
		return corners;
	}

	/**
	 * Cuts the picture to four corners given in pixels of a view of viewWidth x viewHeight that
	 * showed it stretched, straightens that area to an upright rectangle and writes it back.
	 */
	public void processWithCrop(String path, List<Point> corners, int viewWidth,
			int viewHeight) {
		Mat picture = Imgcodecs.imread(path);
		// Maps view pixels to picture pixels. For a 400-wide picture shown 200 wide, sx is 2, so a
		// corner at x 50 becomes x 100.
		double sx = picture.width() / (double) viewWidth;
		double sy = picture.height() / (double) viewHeight;
		List<Point> scaled = new ArrayList<Point>();
		for (Point p : corners) {
			scaled.add(new Point(p.x * sx, p.y * sy));
		}
		// Sorting here makes the crop independent of the order in which the corners were passed.
		Point[] c = order(scaled);
		// Uses the longer of each pair of opposite sides. For the test page, the top and bottom
		// edges are both hypot(250, 20) ≈ 250.8 and the left edge is hypot(20, 190) ≈ 191.0, which
		// gives about 251x191.
		double width = Math.max(distance(c[0], c[1]), distance(c[3], c[2]));
		double height = Math.max(distance(c[0], c[3]), distance(c[1], c[2]));
		// Target corners follow the same top-left, top-right, bottom-right, bottom-left order as
		// c. The width - 1 and height - 1 keep the last column and row inside an output that is
		// width by height pixels.
		Mat to = new MatOfPoint2f(new Point(0, 0), new Point(width - 1, 0),
				new Point(width - 1, height - 1), new Point(0, height - 1));
		Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(c), to);
		Mat cropped = new Mat();
		Imgproc.warpPerspective(picture, cropped, transform,
				new Size(Math.round(width), Math.round(height)));
		Imgcodecs.imwrite(path, cropped);
	}

	private Bitmap adjust(boolean preview, String path) {
		// Marked before rendering, so a preview leaves a save due and a direct write clears it
		// again.
		pending = true;
		Mat picture = adjusted();
		if (!preview) {
			Imgcodecs.imwrite(path, picture);
			pending = false;
		}
		// Reads loaded as continuous 8-bit, 3-channel BGR, which is what imread gives by default;
		// the buffer holds three bytes per pixel.
		byte[] bgr = new byte[(int) picture.total() * 3];
		picture.get(0, 0, bgr);
		int[] colors = new int[(int) picture.total()];
		for (int i = 0; i < colors.length; i++) {
			// Packs opaque ARGB, swapping BGR to RGB; & 0xff turns a signed byte such as -1 into
			// 255. For B 10, G 20, R 30 the result is 0xff1e140a.
			colors[i] = 0xff000000 | (bgr[3 * i + 2] & 0xff) << 16
					| (bgr[3 * i + 1] & 0xff) << 8 | (bgr[3 * i] & 0xff);
		}
		return Bitmap.createBitmap(colors, picture.width(), picture.height(),
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * pixel * contrast / 100 + brightness, clamped to 0..255.
	 */
	private Mat adjusted() {
		Mat picture = new Mat();
		// Type -1 keeps 8-bit channels, and convertTo saturates. With contrast 50 and brightness
		// 40, a pixel of 30 becomes 15 + 40 = 55 and 230 becomes 155; with brightness -255, 230
		// becomes 0.
		loaded.convertTo(picture, -1, contrast / 100.0, brightness);
		return picture;
	}

	/**
	 * Orders four points top-left, top-right, bottom-right, bottom-left: top-left has the smallest
	 * x + y, bottom-right the largest, top-right the largest x - y, bottom-left the smallest.
	 */
	private static Point[] order(List<Point> points) {
		// Each slot is chosen on its own, so one point can fill two slots on a degenerate quad.
		// For the test page the sums 130, 400, 570, 300 pick (80,50) and (310,260), and the
		// differences 30, 260, 50, -180 pick (330,70) and (60,240).
		Point[] c = new Point[4];
		for (Point p : points) {
			// The comparisons are strict, so on a tie the first point in the list keeps the slot.
			if (c[0] == null || p.x + p.y < c[0].x + c[0].y)
				c[0] = p;
			if (c[2] == null || p.x + p.y > c[2].x + c[2].y)
				c[2] = p;
			if (c[1] == null || p.x - p.y > c[1].x - c[1].y)
				c[1] = p;
			if (c[3] == null || p.x - p.y < c[3].x - c[3].y)
				c[3] = p;
		}
		return c;
	}

	private static double distance(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}
}
