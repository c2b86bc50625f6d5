/*
 * Tests Autocrop on PNGs that Pictures writes into a temporary folder: a plain picture gives no
 * outline, a single turn goes clockwise, brightness and contrast combine and clamp in previews
 * that leave the file untouched, and save writes only pending changes.
 */
package com.soldavia.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutocropTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void plainPictureHasNoOutline() {
		// A uniform picture has no edges, so no contour reaches a fifth of the area.
		File plain = Pictures.plain(folder.getRoot());
		assertNull(new Autocrop().cropOutline(plain.getPath()));
	}

	@Test
	public void rotateTurnsClockwise() {
		File file = Pictures.plain(folder.getRoot());
		Mat marked = Pictures.read(file);
		// Paints the top-left 10x10 block white; a thickness of -1 fills the rectangle.
		Imgproc.rectangle(marked, new Point(0, 0), new Point(9, 9), new Scalar(255, 255, 255), -1);
		Imgcodecs.imwrite(file.getPath(), marked);

		new Autocrop().rotate(file.getPath(), 1);
		Mat turned = Pictures.read(file);
		assertEquals(Pictures.HEIGHT, turned.width());
		assertEquals(Pictures.WIDTH, turned.height());
		// get takes row then column. Row 5 at column 295 is near the top-right of the 300-wide
		// turned picture, where a clockwise turn moves the top-left block.
		assertEquals(255, turned.get(5, Pictures.HEIGHT - 5)[0], 0);
		assertEquals(Pictures.DARK, turned.get(5, 5)[0], 0);
	}

	private static int red(Bitmap bitmap, int x, int y) {
		// The pictures are gray, so the red channel stands for all three.
		return Color.red(bitmap.getPixel(x, y));
	}

	@Test
	public void brightnessAndContrastCombineAndClamp() throws Exception {
		File file = Pictures.page(folder.getRoot());
		byte[] before = Files.readAllBytes(file.toPath());
		Autocrop crop = new Autocrop(file.getPath());

		Bitmap shown = crop.brightness(40, true, file.getPath());
		// 30 + 40 = 70 on the background, while the page gives 230 + 40 = 270 and clamps to 255.
		assertEquals(Pictures.DARK + 40, red(shown, 5, 5));
		assertEquals(255, red(shown, 200, 150));
		shown = crop.contrast(50, true, file.getPath());
		// Brightness 40 stays while contrast halves: 15 + 40 = 55 and 115 + 40 = 155.
		assertEquals(Pictures.DARK / 2 + 40, red(shown, 5, 5));
		assertEquals(Pictures.LIGHT / 2 + 40, red(shown, 200, 150));
		// 115 - 255 is below zero, so the page clamps to 0.
		shown = crop.brightness(-255, true, file.getPath());
		assertEquals(0, red(shown, 200, 150));
		// Only previews were made, so the file's bytes must be exactly as before.
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void saveWritesOnlyPendingChanges() throws Exception {
		File file = Pictures.page(folder.getRoot());
		byte[] before = Files.readAllBytes(file.toPath());
		Autocrop crop = new Autocrop(file.getPath());
		// A save straight after loading and a save after refresh both find nothing pending.
		crop.save(file.getPath());
		crop.brightness(40, true, file.getPath());
		crop.refresh();
		crop.save(file.getPath());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));

		crop.brightness(40, true, file.getPath());
		// A preview followed by save writes the adjusted picture once.
		crop.save(file.getPath());
		assertEquals(Pictures.DARK + 40, Pictures.read(file).get(5, 5)[0], 0);
		// Overwrites a.png with a plain picture; the save after it has nothing pending, so the
		// page spot at row 150, column 200 must stay dark.
		Pictures.plain(folder.getRoot());
		crop.save(file.getPath());
		assertEquals(Pictures.DARK, Pictures.read(file).get(150, 200)[0], 0);
	}
}
