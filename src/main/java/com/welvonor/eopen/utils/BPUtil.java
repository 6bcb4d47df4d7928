/*
 * One shared instance from getInstance holds the last code, so getCode must follow createBitmap
 * and returns null before the first call. createBitmap draws four characters left to right on a
 * 200x80 white bitmap, each with its own random colour, boldness, skew and offset. It then draws
 * three random lines over them.
 */
package com.welvonor.eopen.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture code of the registration screen: createBitmap() draws a new random code and
 * getCode() gives the code of the last picture drawn.
 */
public class BPUtil {

	private static final char[] CHARS = { '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B',
			'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
			'Y', 'Z' };

	private static BPUtil bpUtil;

	// 默认设置
	private static final int DEFAULT_CODE_LENGTH = 4;
	private static final int DEFAULT_FONT_SIZE = 50;
	private static final int DEFAULT_LINE_NUMBER = 3;
	private static final int BASE_PADDING_LEFT = 20, RANGE_PADDING_LEFT = 25, BASE_PADDING_TOP = 45,
			RANGE_PADDING_TOP = 20;
	private static final int DEFAULT_WIDTH = 200, DEFAULT_HEIGHT = 80;

	private String code;
	private int padding_left, padding_top;
	private Random random = new Random();

	public static BPUtil getInstance() {
		if (bpUtil == null) {
			bpUtil = new BPUtil();
		}
		return bpUtil;
	}

	public Bitmap createBitmap() {
		// Reset on each call because randomPadding adds to it for every character.
		padding_left = 0;
		Bitmap bp = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		code = createCode();
		c.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(DEFAULT_FONT_SIZE);
		for (int i = 0; i < code.length(); i++) {
			randomTextStyle(paint);
			randomPadding();
			c.drawText(code.charAt(i) + "", padding_left, padding_top, paint);
		}
		// The lines are drawn after the text, so they cross it.
		for (int i = 0; i < DEFAULT_LINE_NUMBER; i++) {
			drawLine(c, paint);
		}
		c.save();
		c.restore();
		return bp;
	}

	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < DEFAULT_CODE_LENGTH; i++) {
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	private void drawLine(Canvas canvas, Paint paint) {
		int color = randomColor();
		int startX = random.nextInt(DEFAULT_WIDTH);
		int startY = random.nextInt(DEFAULT_HEIGHT);
		int stopX = random.nextInt(DEFAULT_WIDTH);
		int stopY = random.nextInt(DEFAULT_HEIGHT);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	private int randomColor() {
		// dark enough to read on white
		int red = random.nextInt(200);
		int green = random.nextInt(200);
		int blue = random.nextInt(200);
		return Color.rgb(red, green, blue);
	}

	private void randomTextStyle(Paint paint) {
		paint.setColor(randomColor());
		paint.setFakeBoldText(random.nextBoolean());
		// Skew runs from -1.0 to 1.0 in steps of 0.1, with either sign.
		float skewX = random.nextInt(11) / 10f;
		skewX = random.nextBoolean() ? skewX : -skewX;
		paint.setTextSkewX(skewX);
	}

	private void randomPadding() {
		// Each character starts 20 to 44 px right of the previous one, so four characters start
		// between 20 and 176, inside the 200 px width; the baseline is 45 to 64 px down the 80 px
		// height.
		padding_left += BASE_PADDING_LEFT + random.nextInt(RANGE_PADDING_LEFT);
		padding_top = BASE_PADDING_TOP + random.nextInt(RANGE_PADDING_TOP);
	}
}
