/*
 * Shows a cropping screen where four handle views mark the corners of a quadrilateral over an
 * image, with lines joining neighbouring handles. onCreate reads the image size and an encoded
 * corner string from the launching intent, parses and checks the corners, then init calls drawCrop
 * to place the handles and constructLines to draw the edges. onTouch drags a handle through its
 * layout margins, redraws the two edges touching it and, on release, rewrites cpPoints from the
 * handle centers. cpPoints is the state shared by drawing, touch handling and the process button,
 * and it keeps the order top-left, bottom-left, bottom-right, top-right.
 */
package com.soldavia.imaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BellaVo.R;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

/**
 * Lets the user drag four corner handles over an image and returns the corners. It reads the
 * extras "corners", "imgWidth", "imgHeight" and "isExpanded". The result is RESULT_OK with x0..y3,
 * RESULT_FIRST_USER with isExpanded, or RESULT_CANCELED on back.
 */
public class ImageCropActivity extends Activity implements View.OnTouchListener

{
	/**
	 * Corners the process button sends. drawCrop stores the unshifted corners it placed, and each
	 * ACTION_UP replaces them with the four handle centers read from the views.
	 */
	private List<Point> cpPoints;
	/**
	 * Once constructLines has run, each field holds one edge: TopLeft joins top-left to top-right,
	 * TopRight joins top-right to bottom-right, BottomRight joins bottom-right to bottom-left, and
	 * BottomLeft joins bottom-left to top-left. A dragged handle replaces the two fields whose
	 * edges touch it.
	 */
	private DrawView drawViewTopLeft = null;
	private DrawView drawViewTopRight = null;
	private DrawView drawViewBottomLeft = null;
	private DrawView drawViewBottomRight = null;

	/**
	 * Start at 1 and are overwritten from the extras in onCreate. onTouch clamps an axis only when
	 * its value is above 1.
	 */
	private double imgWidth = 1;
	private double imgHeight = 1;
	private final int EDGE = 0;
	/**
	 * After onCreate, EDGE1 and handleSize hold pixels. EDGE1 is the shift from a corner to its
	 * handle's top-left, and handleSize is the handle's width and height.
	 */
	private int EDGE1 = 75;
	private int handleSize=150;

	private ImageView mImageViewTopLeft;
	private ImageView mImageViewTopRight;
	private ImageView mImageViewBottomLeft;
	private ImageView mImageViewBottomRight;
	private ViewGroup mRrootLayout;
	private ImageView original;
	/**
	 * Offset between the raw touch point and the handle's layout margins, recorded on ACTION_DOWN
	 * and subtracted on every ACTION_MOVE so the handle keeps the same spot under the finger.
	 */
	private int _xDelta;
	private int _yDelta;

	private int isExpanded=0; //0-not expanded, 1 -expanded full screen
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_croping_activity);
		ImageView img = (ImageView) findViewById(R.id.image1main);
		
		// dpToPx scales by xdpi, so with xdpi 320 handleSize is 94 px and EDGE1 is 48 px.
		handleSize=dpToPx(47);
		System.out.println("dcs024 "+ dpToPx(24)) ;
		System.out.println("dcs025 "+ dpToPx(25)) ;
		EDGE1 = dpToPx(24);
		System.out.println("dcs1 " + handleSize);
		System.out.println("dcs2 " + pxToDp(150));
		System.out.println("dcs3 " + pxToDp(20));
		System.out.println("dcs4 " + pxToDp(8));
		System.out.println("dcs5 " + pxToDp(75));
		
		Intent intent = getIntent();
		if (intent != null) {
			intent.getExtras();

		}
		// The extras and the corners string are dereferenced without a null check, so the caller
		// must supply both.
		String passedCorners = getIntent().getExtras().getString("corners");
		
		// Bundle.getInt returns 0 for an absent key, so a missing size extra leaves 0 here rather
		// than the field's starting 1, which also turns off clamping for that axis.
		imgHeight	=	getIntent().getExtras().getInt("imgHeight");
		imgWidth=	getIntent().getExtras().getInt("imgWidth");
		isExpanded = getIntent().getExtras().getInt("isExpanded");
		System.out.println("isExpanded "+ isExpanded) ;
		
		List<Point> rawCorners = null;
		
		// Any occurrence of the text null anywhere in the string makes init fall back to the
		// default corners; otherwise the parsed list must also pass areCornersValid.
		if (!passedCorners.contains("null"))
		{
			rawCorners = reconstruct(passedCorners);
			
			if (areCornersValid(rawCorners))
			{
				this.init(rawCorners);
			}
			else
			{				
				this.init(null);
			}
			
			
		}
		else
		{
			this.init(null);
		}
		Toast toast = Toast.makeText(getApplicationContext(),  "Drag the cricles to adjust cropping if needed", Toast.LENGTH_SHORT);toast.show();
	}
	
	/**
	 * Checks a four-point list for collapsed pairs. The skip rules and the two index conditions
	 * leave four live tests: dx for pairs (2,0) and (3,1), dy for pairs (1,0) and (3,2), and any
	 * gap under 5 returns false. For example, top-left (10,10) and bottom-left (10,13) give dy 3
	 * at pair (1,0), so the list is rejected. Other pairs only print their gaps, and an empty list
	 * returns true.
	 */
	private boolean areCornersValid(List<Point> rawCorners) {
		for (int i = 0; i < rawCorners.size() ; i++) {
			
			for (int j = 0; j < rawCorners.size() ; j++) {
				
				if (i==j)
				{
					continue;
				}
				
				else
				{
				if (i == 0 && j == 3)
					continue;
				
				if (i==1 && j==2)
					continue;
				
				if (i==2 && j==1)
					continue;
				if (i==3 && j==0)
					continue;
				}
				double dx = Math.abs(rawCorners.get(i).x - rawCorners.get(j).x);
				double dy = Math.abs(rawCorners.get(i).y - rawCorners.get(j).y);
				System.out.println("i="+i +" j="+j+"  dx:" + dx + " dy:"+ dy);
				
					if (i != 0 && j != 2 && i != 1 && j != 3 && dx < 5)
					{
						return false;
					}
					
					if (i != 0 && j != 1 && i != 2 && j != 3 && dy < 5)
					{
						return false;
					}
					
				}
			}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	}	
			
	/**
	 * Parses x,y pairs separated by the letter s; for example 10,20s30,40 yields (10,20) and
	 * (30,40). A piece with no comma or a non-numeric part throws, so the string must follow this
	 * form exactly.
	 */
	private List<Point> reconstruct(String passedCorners) {
		List<Point> arr = new ArrayList<Point>();
		String[] parsed = passedCorners.split("s");
		
		for (int i=0; i<parsed.length;i++)
		{
			arr.add(new Point( Double.parseDouble( parsed[i].split(",")[0])    , Double.parseDouble( parsed[i].split(",")[1])     ));
		}
		
		return arr;
	}

	private void init(List<Point> rawCorners)
	{
		// drawCrop sets cpPoints and the handle fields; the process button reads cpPoints, so it
		// relies on this call having filled it.
		drawCrop(rawCorners, false);

		

		Button vProcessCrop = (Button) findViewById(R.id.btnProcessCropping);
		vProcessCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

				// Sends cpPoints in drawCrop's handle order: TL, BL, BR, TR.
				Intent resultIntent = new Intent();

				System.out.println("test");
				// Keys follow cpPoints indexes, so x1,y1 is the bottom-left corner and x3,y3 the
				// top-right one.
				resultIntent.putExtra("x0", cpPoints.get(0).x);
				resultIntent.putExtra("y0", cpPoints.get(0).y);

				resultIntent.putExtra("x1", cpPoints.get(1).x);
				resultIntent.putExtra("y1", cpPoints.get(1).y);

				resultIntent.putExtra("x2", cpPoints.get(2).x);
				resultIntent.putExtra("y2", cpPoints.get(2).y);

				resultIntent.putExtra("x3", cpPoints.get(3).x);
				resultIntent.putExtra("y3", cpPoints.get(3).y);
				setResult(Activity.RESULT_OK, resultIntent);

				Toast toast = Toast.makeText(getApplicationContext(),  "Processing...", Toast.LENGTH_SHORT);toast.show();
				finish();
			}
			
		});

		ImageButton btnExpand = (ImageButton) findViewById(R.id.btnCropExpand);
		btnExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The toggle starts from the intent's value, not the field, so a change drawCrop
				 // made to isExpanded does not reach the result. Extra 0 returns 1, and extra 1
				 // returns 0.
				 isExpanded = getIntent().getExtras().getInt("isExpanded");
				System.out.println("isExpanded "+ isExpanded) ;
				if (isExpanded == 0) //currently not expanded, now expand
				{
					isExpanded = 1;
				}
				else // currently expanded, shrink it
				{
					isExpanded = 0;
				}

				Intent resultIntent = new Intent();
				resultIntent.putExtra("isExpanded", isExpanded);
				
				System.out.println("isExpanded "+ isExpanded) ;
				// RESULT_FIRST_USER lets the caller tell an expand toggle from RESULT_OK and
				// RESULT_CANCELED.
				setResult(RESULT_FIRST_USER, resultIntent);
				finish();

			}
		});

		// Reads the field after drawCrop, which sets it to 1 whenever default corners were used,
		// so the shrink icon also appears when no valid corners were passed.
		if (isExpanded == 1) {
			//set expandbutton to "shrink"
			btnExpand.setImageResource(R.drawable.autocrop);
		}
		
	}

	/**
	 * Returns false at the first handle pair isViewOverlapping reports and true when none do.
	 * Pairs are tested in both orders because the helper compares only the first view's right edge
	 * with the second view's left edge.
	 */
	public boolean validateCorners() {
		boolean isValid = true;
		
		//TL - TR
		if(isViewOverlapping(mImageViewTopLeft, mImageViewTopRight))
		{
			isValid = false;
		}
		
		else if(isViewOverlapping(mImageViewTopLeft, mImageViewTopRight))
		{
			isValid = false;
		}
		
		else if (isViewOverlapping(mImageViewTopLeft, mImageViewBottomLeft))
		{
			isValid = false;
		}
		
		else if (isViewOverlapping(mImageViewTopLeft, mImageViewBottomRight))
		{
			isValid = false;
		}
		
		else if (isViewOverlapping(mImageViewTopRight, mImageViewTopLeft))
		{
			isValid = false;
		}
		
		else if (isViewOverlapping(mImageViewTopRight, mImageViewBottomLeft))
		{
			isValid = false;
		}
		
		else if (isViewOverlapping(mImageViewTopRight, mImageViewBottomRight))
		{
			isValid = false;
		}
		
		else if (isViewOverlapping(mImageViewBottomLeft, mImageViewTopLeft))
		{
			isValid = false;
		}
		else if (isViewOverlapping(mImageViewBottomLeft, mImageViewTopRight))
		{
			isValid = false;
		}
		else if (isViewOverlapping(mImageViewBottomLeft, mImageViewBottomRight))
		{
			isValid = false;
		}
		else if (isViewOverlapping(mImageViewBottomRight, mImageViewTopLeft))
		{
			isValid = false;
		}
		else if (isViewOverlapping(mImageViewBottomRight, mImageViewTopRight))
		{
			isValid = false;
		}
		else if (isViewOverlapping(mImageViewBottomRight, mImageViewBottomLeft))
		{
			isValid = false;
		}
		
		return isValid;
	}

	
	/**
	 * Counts two views as overlapping when the first view's right edge on screen reaches the
	 * second view's left edge; only x positions are compared. A first view at x 100 with measured
	 * width 94 ends at 194, so a second view at 150 overlaps and one at 300 does not. A zero edge
	 * on either side counts as no overlap.
	 */
	private boolean isViewOverlapping(View firstView, View secondView)
	{
	    int[] firstPosition = new int[2];
	    int[] secondPosition = new int[2];

	    // measure(0,0) passes unspecified size specs, giving the first view a measured width to
	    // add to its screen x.
	    firstView.measure(0,0);
	    firstView.getLocationOnScreen(firstPosition);
	    secondView.getLocationOnScreen(secondPosition);
	    int r = firstView.getMeasuredWidth() + firstPosition[0];
	    int l = secondPosition[0];
	    if ((r >= l) && (r != 0 )&& (l !=0))
	        return true;
	    return false;   
	}
	/**
	 * Places the handles and draws the edges: index 0 goes to top-left, 1 to bottom-left, 2 to
	 * bottom-right and 3 to top-right. Fresh LayoutParams have zero margins, so each handle's
	 * position comes only from setX and setY until a drag sets its margins. It also caches the
	 * root layout that constructLines and onTouch use, so it must run before either.
	 */
	public void drawCrop(List<Point> rawCorners, boolean isToExpand) {

		mRrootLayout = (ViewGroup) findViewById(R.id.root1CroppingRelative);
		// Defaults span the image size, inset 25dp from the top-left. With an 800x600 image and
		// 25dp = 50 px they are (50,50), (50,650), (850,650) and (850,50), in the handles' order.
		// isToExpand forces these.
		if (rawCorners == null || rawCorners.size() != 4 || isToExpand) {
			rawCorners = new ArrayList<Point>();
			// create an array of standard points
			
			rawCorners.add(new Point(this.dpToPx(25), this.dpToPx(25)));
			rawCorners.add(new Point(this.dpToPx(25),imgHeight + this.dpToPx(25)));			
			rawCorners.add(new Point(imgWidth + this.dpToPx(25), imgHeight + this.dpToPx(25)));
			rawCorners.add(new Point(imgWidth + dpToPx(25), this.dpToPx(25)));
			// Default corners mark the screen as expanded; init reads this to pick the expand
			// button's icon.
			isExpanded = 1;
		}

		mImageViewTopLeft = (ImageView) mRrootLayout.findViewById(R.id.icTopLeft);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
        mImageViewTopLeft.setX((float) rawCorners.get(0).x);
        mImageViewTopLeft.setY((float) rawCorners.get(0).y);
        mImageViewTopLeft.setLayoutParams(layoutParams);
        mImageViewTopLeft.setOnTouchListener(this);


		mImageViewBottomLeft = (ImageView) mRrootLayout.findViewById(R.id.icBottomLeft);
        mImageViewBottomLeft.setX((float) rawCorners.get(1).x);
        mImageViewBottomLeft.setY((float) rawCorners.get(1).y);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(handleSize, handleSize);
        mImageViewBottomLeft.setLayoutParams(layoutParams2);
        mImageViewBottomLeft.setOnTouchListener(this);

		
		mImageViewBottomRight = (ImageView) mRrootLayout.findViewById(R.id.icBottomRight);
		mImageViewBottomRight.setX((float) rawCorners.get(2).x);
        mImageViewBottomRight.setY((float) rawCorners.get(2).y);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(handleSize, handleSize);
        mImageViewBottomRight.setLayoutParams(layoutParams3);
        mImageViewBottomRight.setOnTouchListener(this);

		mImageViewTopRight = (ImageView) mRrootLayout.findViewById(R.id.icTopRight);
		mImageViewTopRight.setX((float) rawCorners.get(3).x);
        mImageViewTopRight.setY((float) rawCorners.get(3).y);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(handleSize, handleSize);
        mImageViewTopRight.setLayoutParams(layoutParams1);
        mImageViewTopRight.setOnTouchListener(this);
		
        
		//move the circles halfway aross so that the lines can be centered in the middle o the circle
		mImageViewTopLeft.setX(mImageViewTopLeft.getX()-EDGE1);
		mImageViewTopLeft.setY(mImageViewTopLeft.getY()-EDGE1);
		mImageViewTopRight.setX(mImageViewTopRight.getX()-EDGE1);
		mImageViewTopRight.setY(mImageViewTopRight.getY()-EDGE1);
		mImageViewBottomLeft.setX(mImageViewBottomLeft.getX()-EDGE1);
		mImageViewBottomLeft.setY(mImageViewBottomLeft.getY()-EDGE1);
		mImageViewBottomRight.setX(mImageViewBottomRight.getX()-EDGE1);
		mImageViewBottomRight.setY(mImageViewBottomRight.getY()-EDGE1);
		
		
        // Lines are built while the handles hold their shifted positions, which constructLines
        // relies on when it adds EDGE1 back.
        constructLines(rawCorners);
		
		// Stores the unshifted corners, not handle positions, so a process click before any drag
		// returns the corners exactly as passed or defaulted.
		cpPoints = rawCorners;

	}

	/**
	 * Rebuilds the outline in four steps, one per corner. Each step removes the two fields it is
	 * about to replace, then adds a line from its corner to one neighbour and one from the other
	 * neighbour to its corner; the next step removes one of those again. What remains is
	 * bottom-left to top-left, bottom-right to bottom-left, top-right to bottom-right and top-left
	 * to top-right, one per field, forming a closed quadrilateral.
	 */
	public void constructLines(List<Point> c)
	{


		// remove the drawviewTopleft if necessary
		if (drawViewTopLeft != null) {
			mRrootLayout.removeView(drawViewTopLeft);
		}

		if (drawViewBottomLeft != null) {
			mRrootLayout.removeView(drawViewBottomLeft);
		}

		float vX = (float) c.get(0).x;
		float vY = (float) c.get(0).y;
		// getX() is the handle position after the EDGE1 shift, so adding EDGE1 back gives the raw
		// corner plus half the handle's current width; a corner at 300 with EDGE1 48 has handle x
		// 252, and 252 + 48 returns to 300 when the width is still 0.
		float cX = mImageViewTopRight.getX()
				+ mImageViewTopRight.getWidth() / 2;
		float cY = mImageViewTopRight.getY()
				+ mImageViewTopRight.getHeight() / 2;
		
		drawViewTopLeft = new DrawView(this, vX, vY, cX+EDGE1, cY+EDGE1);

		 cX = mImageViewBottomLeft.getX()
				+ mImageViewBottomLeft.getWidth() / 2;
		 cY = mImageViewBottomLeft.getY()
				+ mImageViewBottomLeft.getHeight() / 2;

		 drawViewBottomLeft = new DrawView(this, cX+EDGE1, cY+EDGE1, vX, vY);
		mRrootLayout.addView(drawViewTopLeft);
		mRrootLayout.addView(drawViewBottomLeft);

		if (drawViewBottomLeft != null) {
			mRrootLayout.removeView(drawViewBottomLeft);
		}
		if (drawViewBottomRight != null) {
			mRrootLayout.removeView(drawViewBottomRight);
		}

		 vX = (float) c.get(1).x;
		 vY = (float) c.get(1).y;
		 cX = mImageViewTopLeft.getX()
				+ mImageViewTopLeft.getWidth() / 2;
		 cY = mImageViewTopLeft.getY()
				+ mImageViewTopLeft.getHeight() / 2;

		 drawViewBottomLeft = new DrawView(this, vX, vY, cX+EDGE1, cY+EDGE1);

		 cX = mImageViewBottomRight.getX()
				+ mImageViewBottomRight.getWidth() / 2;
		 cY = mImageViewBottomRight.getY()
				+ mImageViewBottomRight.getHeight() / 2;

		 drawViewBottomRight = new DrawView(this, cX+EDGE1, cY+EDGE1, vX, vY);

		mRrootLayout.addView(drawViewBottomLeft);
		mRrootLayout.addView(drawViewBottomRight);

		if (drawViewBottomRight != null) {
			mRrootLayout.removeView(drawViewBottomRight);
		}
		if (drawViewTopRight != null) {
			mRrootLayout.removeView(drawViewTopRight);
		}

		 vX = (float) c.get(2).x;
		 vY = (float) c.get(2).y;
		 cX = mImageViewBottomLeft.getX()
				+ mImageViewBottomLeft.getWidth() / 2;
		 cY = mImageViewBottomLeft.getY()
				+ mImageViewBottomLeft.getHeight() / 2;

		 drawViewBottomRight = new DrawView(this, vX, vY, cX+EDGE1, cY+EDGE1);

		 cX = mImageViewTopRight.getX()
				+ mImageViewTopRight.getWidth() / 2;
		 cY = mImageViewTopRight.getY()
				+ mImageViewTopRight.getHeight() / 2;

		 drawViewTopRight = new DrawView(this, cX+EDGE1, cY+EDGE1, vX, vY);

		mRrootLayout.addView(drawViewBottomRight);
		mRrootLayout.addView(drawViewTopRight);

		if (drawViewTopRight != null) {
			mRrootLayout.removeView(drawViewTopRight);
		}
		if (drawViewTopLeft != null) {
			mRrootLayout.removeView(drawViewTopLeft);
		}

		 vX = (float) c.get(3).x;
		 vY = (float) c.get(3).y;
		 cX = mImageViewBottomRight.getX()
				+ mImageViewBottomRight.getWidth() / 2;
		 cY = mImageViewBottomRight.getY()
				+ mImageViewBottomRight.getHeight() / 2;

		 drawViewTopRight = new DrawView(this, vX, vY, cX+EDGE1, cY+EDGE1);

		 cX = mImageViewTopLeft.getX()
				+ mImageViewTopLeft.getWidth() / 2;
		 cY = mImageViewTopLeft.getY()
				+ mImageViewTopLeft.getHeight() / 2;

		 drawViewTopLeft = new DrawView(this, cX+EDGE1, cY+EDGE1, vX, vY);

		mRrootLayout.addView(drawViewTopRight);
		mRrootLayout.addView(drawViewTopLeft);


	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int windowwidth = (int) imgWidth;
		int windowheight = (int) imgHeight;
		// Raw screen coordinates are clamped: with imgWidth 800 a raw X of 1000 becomes 960 and 5
		// becomes 20, and with imgHeight 600 a raw Y of 100 becomes 160 and 900 becomes 760.
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();

		// keep the touch position within the image bounds
		if (imgWidth > 1) {

			if (X > windowwidth + 160) {
				X = windowwidth + 160;
			}
			if (X < 20) {
				X = 20;
			}
		}

		if (imgHeight > 1) {

			if (Y > windowheight + 160) {
				Y = windowheight +160;
			}
			if (Y < 160) {
				Y = 160;
			}
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Uses margins rather than getX because ACTION_MOVE positions the handle by setting
			// these same margins.
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
			break;
		case MotionEvent.ACTION_UP:

			if (view.getId() == R.id.icTopLeft) {
			}
			if (view.getId() == R.id.icTopRight) {
			}
			if (view.getId() == R.id.icBottomLeft) {
			}
			if (view.getId() == R.id.icBottomRight) {
			}

			// draw new points
			List<Point> pts = new ArrayList<Point>();
			// BL
			double blX = mImageViewBottomLeft.getX()
					+ mImageViewBottomLeft.getWidth() / 2;
			double blY = mImageViewBottomLeft.getY()
					+ mImageViewBottomLeft.getHeight() / 2;

			// TL
			double tlX = mImageViewTopLeft.getX()
					+ mImageViewTopLeft.getWidth() / 2;

			double tlY = mImageViewTopLeft.getY()
					+ mImageViewTopLeft.getHeight() / 2;

			// TR
			double trX = mImageViewTopRight.getX()
					+ mImageViewTopRight.getWidth() / 2;
			double trY = mImageViewTopRight.getY()
					+ mImageViewTopRight.getHeight() / 2;

			// BR
			double brX = mImageViewBottomRight.getX()
					+ mImageViewBottomRight.getWidth() / 2;
			double brY = mImageViewBottomRight.getY()
					+ mImageViewBottomRight.getHeight() / 2;

			// Handle centers are stored in the index-to-handle order drawCrop uses: TL, BL, BR, TR.
			pts.add(new Point(tlX, tlY));
			pts.add(new Point(blX, blY));

			pts.add(new Point(brX, brY));
			pts.add(new Point(trX, trY));

			// cpPoints changes only on release; ACTION_MOVE never touches it. Each value is getX
			// plus half the width, where getX is the view's left, moved by the drag margin, plus
			// the translation drawCrop set.
			cpPoints = pts;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:

			// calculate mid pixel of the image that is being moved
			float vX = view.getX() + view.getWidth() / 2;
			// Center of the dragged handle, read before the margins below are changed; it is the
			// moved end of both redrawn lines.
			float vY = view.getY() + view.getHeight() / 2;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// A touch that went down at X 400 on a handle with left margin 100 stored _xDelta 300;
			// moving to X 450 sets the margin to 150, a 50 px shift.
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			// Negative right and bottom margins keep RelativeLayout from shrinking the handleSize
			// handle when it is dragged near the parent's right or bottom edge.
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			view.setLayoutParams(layoutParams);

			// redraw the lines attached to the moved corner

			if (view.getId() == R.id.icTopLeft) {
				// Replaces TopLeft (to top-right) and BottomLeft (from bottom-left), the two edges
				// touching this handle; the other handles' blocks use the same edge assignment as
				// constructLines. Endpoints here are plain handle centers with no EDGE1 added.
				if (drawViewTopLeft != null) {
					mRrootLayout.removeView(drawViewTopLeft);
				}

				if (drawViewBottomLeft != null) {
					mRrootLayout.removeView(drawViewBottomLeft);
				}

				// render newest point
				float cX = mImageViewTopRight.getX()
						+ mImageViewTopRight.getWidth() / 2;
				float cY = mImageViewTopRight.getY()
						+ mImageViewTopRight.getHeight() / 2;

				drawViewTopLeft = new DrawView(this, vX, vY, cX, cY);

				 cX = mImageViewBottomLeft.getX()
						+ mImageViewBottomLeft.getWidth() / 2;
				 cY = mImageViewBottomLeft.getY()
						+ mImageViewBottomLeft.getHeight() / 2;

				drawViewBottomLeft = new DrawView(this, cX, cY, vX, vY);

				mRrootLayout.addView(drawViewTopLeft);
				mRrootLayout.addView(drawViewBottomLeft);

			}

			if (view.getId() == R.id.icTopRight) {
				if (drawViewTopRight != null) {
					mRrootLayout.removeView(drawViewTopRight);
				}
				if (drawViewTopLeft != null) {
					mRrootLayout.removeView(drawViewTopLeft);
				}

				// render newest point
				float cX = mImageViewBottomRight.getX()
						+ mImageViewBottomRight.getWidth() / 2;
				float cY = mImageViewBottomRight.getY()
						+ mImageViewBottomRight.getHeight() / 2;

				drawViewTopRight = new DrawView(this, vX, vY, cX, cY);

				 cX = mImageViewTopLeft.getX()
						+ mImageViewTopLeft.getWidth() / 2;
				 cY = mImageViewTopLeft.getY()
						+ mImageViewTopLeft.getHeight() / 2;

				drawViewTopLeft = new DrawView(this, cX, cY, vX, vY);

				mRrootLayout.addView(drawViewTopRight);
				mRrootLayout.addView(drawViewTopLeft);

			}

			if (view.getId() == R.id.icBottomRight) {
				if (drawViewBottomRight != null) {
					mRrootLayout.removeView(drawViewBottomRight);
				}
				if (drawViewTopRight != null) {
					mRrootLayout.removeView(drawViewTopRight);
				}

				// render newest point
				float cX = mImageViewBottomLeft.getX()
						+ mImageViewBottomLeft.getWidth() / 2;
				float cY = mImageViewBottomLeft.getY()
						+ mImageViewBottomLeft.getHeight() / 2;

				drawViewBottomRight = new DrawView(this, vX, vY, cX, cY);

				cX = mImageViewTopRight.getX()
						+ mImageViewTopRight.getWidth() / 2;
				cY = mImageViewTopRight.getY()
						+ mImageViewTopRight.getHeight() / 2;

				drawViewTopRight = new DrawView(this, cX, cY, vX, vY);

				mRrootLayout.addView(drawViewBottomRight);
				mRrootLayout.addView(drawViewTopRight);

			}

			if (view.getId() == R.id.icBottomLeft) {
				if (drawViewBottomLeft != null) {
					mRrootLayout.removeView(drawViewBottomLeft);
				}
				if (drawViewBottomRight != null) {
					mRrootLayout.removeView(drawViewBottomRight);
				}

				// render newest point
				float cX = mImageViewTopLeft.getX()
						+ mImageViewTopLeft.getWidth() / 2;
				float cY = mImageViewTopLeft.getY()
						+ mImageViewTopLeft.getHeight() / 2;

				drawViewBottomLeft = new DrawView(this, vX, vY, cX, cY);

				cX = mImageViewBottomRight.getX()
						+ mImageViewBottomRight.getWidth() / 2;
				cY = mImageViewBottomRight.getY()
						+ mImageViewBottomRight.getHeight() / 2;

				drawViewBottomRight = new DrawView(this, cX, cY, vX, vY);

				mRrootLayout.addView(drawViewBottomLeft);
				mRrootLayout.addView(drawViewBottomRight);

			}
			break;
		}
		// Requests a redraw of the root after every event, including actions the switch ignores,
		// so removed and added line views show up.
		mRrootLayout.invalidate();
		return true;

	}
	@Override
	public void onBackPressed()
	{
		// Back returns an empty intent, so no corner or expand extras reach the caller.
		Intent resultIntent = new Intent();
		this.setResult(RESULT_CANCELED, resultIntent);
		finish();
	}
	
	/**
	 * Scales by the physical horizontal dpi, xdpi, over DENSITY_DEFAULT (160) rather than by the
	 * logical density, then rounds to whole pixels; with xdpi 480 the factor is 3 and 25 dp
	 * becomes 75 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return px;
	}

	/**
	 * Inverse of dpToPx with the same xdpi factor and rounding; with xdpi 320, 150 px gives 75 dp.
	 */
	public int pxToDp(int px) {
		DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		return dp;
	}
}
