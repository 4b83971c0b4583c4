/*
 * Draws a four-digit captcha into a bitmap and shows it, or shows grey prompt text while no bitmap
 * exists. getValidataAndSetImage picks four digits with pickRandomChars, renders them into
 * captchaBitmap with createCaptchaImage, and invalidates so that draw paints the new image. It
 * returns the chosen strings to the caller. Each glyph gets a random baseline and a small tilt,
 * and 100 dots placed by RandomPoint are then scattered over the image.
 */
package com.obnoro.kangxi.business.component.localauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class LocalView extends View {
	/**
	 * Null until the first call to getValidataAndSetImage; draw uses it to choose between the
	 * image and the prompt text.
	 */
	private Bitmap captchaBitmap = null;
	final String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	/**
	 * Height of the 240-pixel-wide captcha bitmap, and the base for each glyph's baseline.
	 */
	public int IMAGEHEIGHT = 92;	

	public LocalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns 1 for a non-null array with at least one element, and 0 otherwise.
	 */
	private int hasElements(String[] array) {
		if (array == null) {
			return 0;
		}
		if (array.length > 0) {
			return 1;
		}
		return 0;
	}

	private Bitmap createCaptchaImage(String[] elementPool, String[] answer) {
		// A null or empty pool yields a null bitmap, so draw falls back to the prompt text; answer
		// must hold at least four strings.
		if (hasElements(elementPool) == 0) {
			return null;
		}
		
		Bitmap image = Bitmap.createBitmap(240, IMAGEHEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(80);
		paint.setFakeBoldText(true);
		paint.setColor(Color.BLACK);
		// The baseline lies between IMAGEHEIGHT-25 and IMAGEHEIGHT-10, which is 67 to 82 with the
		// default 92, so the 80-pixel text sits low in the image.
		canvas.drawText(answer[0], 10, IMAGEHEIGHT - (float) Math.random() * 15 - 10, paint);
		Matrix matrix = new Matrix();
		// Sets a rotation of 0 to 6 degrees about the canvas origin. Each setMatrix replaces the
		// previous matrix, so the next glyph is tilted by this angle alone, and the last matrix
		// set also applies to the dots.
		matrix.setRotate((float) Math.random() * 6);
		canvas.setMatrix(matrix);
		canvas.drawText(answer[1], 60, IMAGEHEIGHT - (float) Math.random() * 15 - 10, paint);
		matrix.setRotate((float) Math.random() * 6);
		canvas.setMatrix(matrix);
		canvas.drawText(answer[2], 100, IMAGEHEIGHT - (float) Math.random() * 15 - 10, paint);
		matrix.setRotate((float) Math.random() * 6);
		canvas.setMatrix(matrix);
		canvas.drawText(answer[3], 140, IMAGEHEIGHT - (float) Math.random() * 15 - 10, paint);
		matrix.setRotate((float) Math.random() * 6);
		canvas.setMatrix(matrix);
		// 产生干扰点
		Paint dot = new Paint();
		dot.setAntiAlias(true);
		dot.setStrokeWidth(8);
		dot.setColor(Color.BLACK);
		dot.setStyle(Paint.Style.FILL);
		int[] coords;
		for (int i = 0; i < 100; i++) {
			// Arguments are height then width, so x falls in [0,240) and y in [0,IMAGEHEIGHT).
			coords = RandomPoint.generate(IMAGEHEIGHT, 240);
			canvas.drawCircle(coords[0], coords[1], 1, dot);
		}
		canvas.save();
		return image;
	}

	private String[] pickRandomChars(String[] elementPool) {
		String[] ans = new String[4];
		int arraylength = elementPool.length;
		Random random = new Random();
		// The four draws are independent, so digits can repeat, as in "7","7","0","3"; an empty
		// pool makes nextInt throw.
		int index0 = random.nextInt(arraylength);
		int index1 = random.nextInt(arraylength);
		int index2 = random.nextInt(arraylength);
		int index3 = random.nextInt(arraylength);
		ans[0] = elementPool[index0].toString().trim();
		ans[1] = elementPool[index1].toString().trim();
		ans[2] = elementPool[index2].toString().trim();
		ans[3] = elementPool[index3].toString().trim();
		return ans;
	}

	@Override
	public void draw(Canvas canvas) {
		Paint mPaint = new Paint();
		if (captchaBitmap != null) {
			canvas.drawBitmap(captchaBitmap, 0, 0, mPaint);
		} else {
			mPaint.setColor(Color.GRAY);
			mPaint.setTextSize(20);
			canvas.drawText("点击换一换", 10, 30, mPaint);
		}
		// super.draw runs after the captcha, so whatever the base View draws lands on top of it.
		super.draw(canvas);
	}

	public String[] getValidataAndSetImage() {
		String[] answer = pickRandomChars(digits);
		captchaBitmap = createCaptchaImage(digits, answer);
		invalidate();//! register the View to be redrawed
		return answer;
	}
}
