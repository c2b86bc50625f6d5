/*
 * Writes 400x300 gray 3-channel PNGs, a plain dark one or one with a light turned page, always to
 * the same file name in the given folder, and reads them back for the tests.
 */
package com.soldavia.imaging;

import java.io.File;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/** Pictures the tests make: a dark 400x300 picture with a light, slightly turned page on it. */
final class Pictures {

	/**
	 * All three channels get the same value, so any one channel reads the same gray.
	 */
	static final int WIDTH = 400, HEIGHT = 300, DARK = 30, LIGHT = 230;
	/** The page's corners: top-left, top-right, bottom-right, bottom-left. */
	static final Point[] PAGE = { new Point(80, 50), new Point(330, 70),
			new Point(310, 260), new Point(60, 240) };

	static {
		// Loads the native library here, since a test may build pictures before Autocrop has been
		// used.
		nu.pattern.OpenCV.loadLocally();
	}

	static File page(File dir) {
		Mat picture = new Mat(HEIGHT, WIDTH, CvType.CV_8UC3, new Scalar(DARK, DARK, DARK));
		// PAGE is a convex quad, which fillConvexPoly needs in order to fill it exactly.
		Imgproc.fillConvexPoly(picture, new MatOfPoint(PAGE), new Scalar(LIGHT, LIGHT, LIGHT));
		return write(dir, picture);
	}

	static File plain(File dir) {
		return write(dir, new Mat(HEIGHT, WIDTH, CvType.CV_8UC3, new Scalar(DARK, DARK, DARK)));
	}

	static Mat read(File file) {
		return Imgcodecs.imread(file.getPath());
	}

	private static File write(File dir, Mat picture) {
		// One fixed name, so each new picture overwrites the last one, which AutocropTest relies
		// on for its final save check.
		File file = new File(dir, "a.png");
		Imgcodecs.imwrite(file.getPath(), picture);
		return file;
	}
}
