/*
 * Shows a captured image and lets the user rotate it, adjust brightness and contrast, and choose
 * crop corners, then returns RESULT_OK or RESULT_CANCELED to the caller. The path arrives in the
 * imageUri extra. Edits are written to that file through Autocrop, and the views reload from the
 * same path to show them. Cropping detects an outline and scales its corners into imageView2's
 * pixels plus an offset of four margins. It sends them to ImageCropActivity under request 800, and
 * onActivityResult removes the offset and crops the file. The adjusting Autocrop in cropc is
 * created when the brightness panel first opens, and it is saved to the file before a rotate or
 * crop.
 */
package com.soldavia.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.BellaVo.R;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class ImageMainActivity extends Activity implements
		View.OnTouchListener {

	/**
	 * Laid-out pixel size of imageView2. It starts at 1 so ratios built on it stay finite before
	 * the first measurement, and it is refreshed by the pre-draw listener, after a rotate and on
	 * each focus change.
	 */
	private int imgWidth = 1, imgHeight = 1;
	/**
	 * Offset between the finger and the view's margins, taken on ACTION_DOWN so a drag keeps the
	 * grab point under the finger.
	 */
	private int _xDelta, _yDelta;
	private ViewGroup mRrootLayout;
	private Button btnCrop, btnRetry, btnSave;
	private ImageButton btnRotate, btnConbright;
	private TouchImageView touchimage;
	private String GlobalImagePath;
	/**
	 * Image size in file pixels, read from the fifth point returned by cropOutline.
	 */
	private double orgWidth = 1, orgHeight = 1;
	/**
	 * Holds brightness and contrast edits; it stays null until the brightness panel is first
	 * opened.
	 */
	private Autocrop cropc;
	/**
	 * Corner string from the last crop launch, sent again when the crop screen asks to reopen
	 * unexpanded.
	 */
	private String stcorners = "";
	/**
	 * Offset unit in pixels, set to 6 dp in onCreate. Four of it are added to each corner sent to
	 * the crop screen and subtracted when the corners come back.
	 */
	private int margin = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.crop_image_initial_review);

		margin = dpToPx(6);
		// Removes quotes, the {path: prefix, the closing brace and backslashes, so an extra shaped
		// like {"path":"..."} reduces to the bare URI string.
		String imagePath = getIntent().getExtras().getString("imageUri")
				.replace("\"", "").replace("{path:", "").replace("}", "")
				.replace("\\", "");

		ImageView image = (ImageView) findViewById(R.id.imageView2);
		ViewTreeObserver vto = image.getViewTreeObserver();

		// The view's size is unknown until layout, so a one-shot pre-draw listener records it.
		// Removing itself keeps it from running on every frame.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				image.getViewTreeObserver().removeOnPreDrawListener(this);
				imgWidth = image.getWidth();
				imgHeight = image.getHeight();
				return true;
			}
		});
		image.setImageURI(Uri.parse(imagePath));
		GlobalImagePath = imagePath;
		final TextView txtvalbright = (TextView) findViewById(R.id.txtvalbright);
		final TextView txtvalcontrast = (TextView) findViewById(R.id.txtvalcontrast);

		Button btnloclose = (Button) findViewById(R.id.btnloclose);
		btnloclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ViewGroup) findViewById(R.id.loBright))
						.setVisibility(View.GONE);

			}
		});
		// Clearing the URI first makes the view load the file again even though the URI is
		// unchanged, so changes written to the file appear.
		image.setImageURI(null);
		image.setImageURI(Uri.parse(imagePath));
		touchimage = (TouchImageView) findViewById(R.id.touchimage);
		image.setVisibility(View.VISIBLE);
		ViewGroup footer = (ViewGroup) findViewById(R.id.footermain);
		btnRetry = (Button) findViewById(R.id.btnIRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent resultIntent = new Intent();
				setResult(RESULT_CANCELED, resultIntent);
				finish();

			}
		});
		btnRotate = (ImageButton) findViewById(R.id.btnRotate);
		btnRotate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes pending brightness and contrast edits to the file so the rotation
				// includes them.
				if (cropc != null) {
					cropc.save(GlobalImagePath.replace("file://", ""));
				}
				// The adjusting Autocrop turns its own picture along with the file.
				Autocrop crop = cropc != null ? cropc : new Autocrop();

				crop.rotate(imagePath.replace("file://", ""), 1);

				if (image.getVisibility() != View.GONE) {
					image.setImageURI(null);
					image.setImageURI(Uri.parse(imagePath));

					// The size is read in a posted task so the view has a chance to lay out the
					// reloaded, rotated picture first.
					image.post(new Runnable() {

						@Override
						public void run() {
							imgWidth = image.getWidth();
							imgHeight = image.getHeight();

						}
					});
				} else {
					// After a successful crop the TouchImageView is the one on show, so it reloads
					// instead.
					touchimage.setImageURI(null);
					touchimage.setImageURI(Uri.parse(imagePath));
				}

			}
		});
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				finish();

			}
		});
		btnConbright = (ImageButton) findViewById(R.id.btnConbright);
		btnConbright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup lobr = (ViewGroup) findViewById(R.id.loBright);
				if (lobr.getVisibility() == View.GONE) {
					lobr.setVisibility(View.VISIBLE);
					// The slider and refresh handlers call cropc, so they rely on this panel
					// having been opened once.
					if (cropc == null)
						cropc = new Autocrop(GlobalImagePath.replace("file://",
								""));
				} else {
					lobr.setVisibility(View.GONE);
				}

			}
		});
		SeekBar seekBarBright = (SeekBar) findViewById(R.id.seekBarBright);
		seekBarBright.setMax(100);
		// 50 is the neutral point; the stop handler maps it to an offset of 0.
		seekBarBright.setProgress(50);

		seekBarBright
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progresValue, boolean fromUser) {
						// Only the latest value is stored here, so the brightness pass runs once,
						// on release, and not for every step of a drag.
						progress = progresValue;
						txtvalbright.setText(String.valueOf(progress) + "/"
								+ "100");

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// map progress 0..100 to a brightness offset; 50 leaves it unchanged
						int val = progress;
						// Above 50 the value is scaled by 1.5, so 80 gives 120 and 100 gives 150.
						// Below 50 it becomes 3*val-255, so 20 gives -195 and 49 gives -108. A
						// value of 0 gives -255.
						if (val > 50 && val > 0) {
							val = val * 3;
							val = val / 2;
						} else if (val == 50) {
							val = 0;
						} else if (val < 50 && val > 0) {
							val = val * 3;
							val = val - 255;
						} else if (val == 0) {
							val = -255;
						}
						// The returned bitmap goes into whichever view is visible. Its bitmap and
						// URI are both cleared first so the old picture is dropped.
						Bitmap bm = cropc.brightness(val, true, imagePath
								.replace("file://", ""));

						if (image.getVisibility() == View.VISIBLE) {
							image.setImageBitmap(null);
							image.setImageURI(null);
							image.setImageBitmap(bm);
						} else {
							touchimage.setImageBitmap(null);
							touchimage.setImageURI(null);
							touchimage.setImageBitmap(bm);
						}

					}
				});

		SeekBar seekBarContrast = (SeekBar) findViewById(R.id.seekBarContrast);
		seekBarContrast.setMax(100);
		// Contrast starts at the top of its 0..100 range.
		seekBarContrast.setProgress(100);

		seekBarContrast
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progresValue, boolean fromUser) {
						progress = progresValue;
						txtvalcontrast.setText(String.valueOf(progress) + "/"
								+ "100");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						float val = progress;
						// Seek-bar progress is already 0..100, so in practice this clamp leaves
						// the value unchanged.
						if (!(val > 0))
							val = 0;

						Bitmap bm = cropc.contrast(val, true, imagePath
								.replace("file://", ""));

						if (image.getVisibility() == View.VISIBLE) {
							image.setImageBitmap(null);
							image.setImageURI(null);
							image.setImageBitmap(bm);
						} else {
							touchimage.setImageBitmap(null);
							touchimage.setImageURI(null);
							touchimage.setImageBitmap(bm);
						}

					}
				});
		Button btnrefres = (Button) findViewById(R.id.btnrefresh);
		btnrefres.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting progress from code fires onProgressChanged, which updates the labels,
				// but not onStopTrackingTouch, so no brightness or contrast pass runs. refresh()
				// then resets cropc, and the view reloads the file.
				seekBarContrast.setProgress(100);
				seekBarBright.setProgress(50);
				cropc.refresh();
				if (image.getVisibility() == View.VISIBLE) {
					image.setImageURI(null);
					image.setImageURI(Uri.parse(GlobalImagePath));
				} else {
					touchimage.setImageURI(null);
					touchimage.setImageURI(Uri.parse(GlobalImagePath));
				}
			}
		});
		btnCrop = (Button) findViewById(R.id.btnICrop);
		btnCrop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewGroup lobr = (ViewGroup) findViewById(R.id.loBright);
				lobr.setVisibility(View.GONE);
				// The controls stay hidden until the crop screen returns; the RESULT_CANCELED
				// branch shows them again.
				btnCrop.setVisibility(View.GONE);
				btnRetry.setVisibility(View.GONE);
				btnRotate.setVisibility(View.GONE);
				btnConbright.setVisibility(View.GONE);

				if (cropc != null) {
					// Saves the edits so outline detection reads the adjusted file.
					cropc.save(imagePath.replace("file://", ""));
				}
				// Switches back to the plain ImageView, because the corners are scaled to its
				// measured size.
				touchimage.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				image.setImageURI(null);
				image.setImageURI(Uri.parse(GlobalImagePath));
				Autocrop crop = new Autocrop();
				List<Point> p = crop.cropOutline(imagePath
						.replace("file://", ""));

				// The literal "null" tells the crop screen that no outline was found.
				String scorners = "null";
				if (p != null) {
					// the fifth point holds the original image size
					double width = p.get(4).x;
					double height = p.get(4).y;
					orgWidth = width;
					orgHeight = height;
					// Example: a 2000x1500 file shown in a 1000x750 view gives sx = sy = 0.5, so a
					// corner at (400, 300) becomes (200 + 4*margin, 150 + 4*margin).
					double sx = (imgWidth) / width;
					double sy = (imgHeight) / height;
					scorners = "";
					for (int i = 0; i < 4; i++) {
						double x = p.get(i).x * sx + margin + margin
								+ margin + margin;
						double y = p.get(i).y * sy + margin + margin
								+ margin + margin;
						// Each corner is written as "x,y" followed by an s separator. The
						// substring below drops the last s, giving "x0,y0sx1,y1sx2,y2sx3,y3".
						scorners = scorners + x + "," + y + "s";
					}
					scorners = scorners.substring(0, scorners.length() - 1);
				}
				stcorners = scorners;
				Intent intent = new Intent(getApplicationContext(),
						ImageCropActivity.class);
				intent.putExtra("corners", scorners);
				intent.putExtra("imageUri", imagePath);
				intent.putExtra("imgWidth", imgWidth);
				intent.putExtra("imgHeight", imgHeight);
				intent.putExtra("isExpanded", 0);

				// Request code 800 is the one onActivityResult handles.
				ImageMainActivity.this.startActivityForResult(intent, 800);

			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Measures imageView2 even while the TouchImageView is on show by briefly making
		// imageView2 visible, then restoring the previous state.
		ImageView image = (ImageView) findViewById(R.id.imageView2);
		boolean wasgone = false;
		if (image.getVisibility() == View.GONE) {
			image.setVisibility(View.VISIBLE);
			touchimage.setVisibility(View.GONE);
			wasgone = true;
		}

		imgWidth = image.getWidth();
		imgHeight = image.getHeight();

		if (wasgone) {
			image.setVisibility(View.GONE);
			touchimage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw screen coordinates keep the offsets valid while the view itself moves.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);
			break;
		}
		mRrootLayout.invalidate();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ImageView image = (ImageView) findViewById(R.id.imageView2);
		switch (requestCode) {
		case 800:
			if (resultCode == RESULT_OK) {

				// Subtracts the four-margin offset added when the corners were sent, returning
				// them to imageView2 pixels.
				double x0 = data.getExtras().getDouble("x0")
						- (margin + margin + margin + margin);
				double y0 = data.getExtras().getDouble("y0")
						- (margin + margin + margin + margin);
				double x1 = data.getExtras().getDouble("x1")
						- (margin + margin + margin + margin);
				double y1 = data.getExtras().getDouble("y1")
						- (margin + margin + margin + margin);
				double x2 = data.getExtras().getDouble("x2")
						- (margin + margin + margin + margin);
				double y2 = data.getExtras().getDouble("y2")
						- (margin + margin + margin + margin);
				double x3 = data.getExtras().getDouble("x3")
						- (margin + margin + margin + margin);
				double y3 = data.getExtras().getDouble("y3")
						- (margin + margin + margin + margin);
				String result = x0 + "," + y0 + " " + x1 + "," + y1 + " " + x2
						+ "," + y2 + " " + x3 + "," + y3 + " ";
				System.out.println(result);
				Log.d("Enhance", result);
				ArrayList<Point> p = new ArrayList<Point>();
				p.add(new Point(x0, y0));
				p.add(new Point(x1, y1));
				p.add(new Point(x2, y2));
				p.add(new Point(x3, y3));
				double sy = orgHeight / imgHeight;
				double sx = orgWidth / imgWidth;
				Autocrop crop = new Autocrop();
				String imagepath = GlobalImagePath.replace("file://", "");

				// The corners are still in view pixels. The size passed with them is the same
				// imgWidth and imgHeight used to scale them on the way out.
				crop.processWithCrop(imagepath, p, imgWidth, imgHeight);

				image.setImageURI(null);
				image.setImageURI(Uri.parse(GlobalImagePath));
				touchimage = (TouchImageView) findViewById(R.id.touchimage);
				// Shows the cropped file in the TouchImageView for pinch-zoom review. Only rotate
				// and save come back; crop, retry and brightness stay hidden.
				image.setVisibility(View.GONE);
				touchimage.setVisibility(View.VISIBLE);
				touchimage.setImageURI(null);
				touchimage.setImageURI(Uri.parse(GlobalImagePath));

				btnRotate.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(),
						"Pinch zoom to review", Toast.LENGTH_SHORT).show();

			} else if (resultCode == RESULT_FIRST_USER) {
				// RESULT_FIRST_USER reopens the crop screen. When isExpanded is 1 it sends "null"
				// corners; otherwise it reuses the corners computed for the first launch.
				int isExpanded = data.getExtras().getInt("isExpanded");

				System.out.println("isExpanded " + isExpanded);
				if (isExpanded == 1) {
					Intent intent = new Intent(getApplicationContext(),
							ImageCropActivity.class);
					intent.putExtra("corners", "null");
					intent.putExtra("imgWidth", imgWidth);
					intent.putExtra("imgHeight", imgHeight);
					intent.putExtra("isExpanded", isExpanded);

					ImageMainActivity.this.startActivityForResult(intent, 800);

				} else {
					Intent intent = new Intent(getApplicationContext(),
							ImageCropActivity.class);
					intent.putExtra("corners", stcorners);
					intent.putExtra("imgWidth", imgWidth);
					intent.putExtra("imgHeight", imgHeight);
					intent.putExtra("isExpanded", isExpanded);

					ImageMainActivity.this.startActivityForResult(intent, 800);

				}
			} else if (resultCode == RESULT_CANCELED) {

				// Restores the controls hidden by the crop handler and reloads whichever view is
				// visible.
				btnCrop.setVisibility(View.VISIBLE);
				btnRetry.setVisibility(View.VISIBLE);
				btnRotate.setVisibility(View.VISIBLE);
				btnConbright.setVisibility(View.VISIBLE);

				if (image.getVisibility() != View.GONE) {
					image.setImageURI(null);
					image.setImageURI(Uri.parse(GlobalImagePath));
				} else {
					touchimage.setImageURI(null);
					touchimage.setImageURI(Uri.parse(GlobalImagePath));
				}
			}
			break;
		}
	}

	/**
	 * Back does nothing; the screen is left only through Retry (RESULT_CANCELED) or Save
	 * (RESULT_OK).
	 */
	@Override
	public void onBackPressed() {
		// don't allow to go back.
	}

	/**
	 * Scales by the physical horizontal dpi over 160, then rounds. At xdpi 320, 6 dp becomes 12
	 * px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		int px = Math.round(dp
				* (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * The inverse of dpToPx. At xdpi 320, 25 px gives 12.5, which rounds to 13 dp.
	 */
	public int pxToDp(int px) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		int dp = Math.round(px
				/ (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

}
