/*
 * Static geometry and hashing helpers for the lock-pattern view. LockPatternView calls distance,
 * the axis-angle functions and isPointInCircle for hit-testing and arrow drawing. hashPattern and
 * verifyPattern turn a cell sequence into bytes that can be stored and compared later.
 */
package com.jallenia.customera.component.lockpattern;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class LockPatternUtil {

	/**
	 * 将xml中定义的尺寸参数转换为像素
	 *
	 * @param dimen
	 *            格式包括 160dip|160px|@123560以及上面三个加上负号作为参数
	 */
	@Deprecated
	public static int dimensionToPixels(Context context, String dimen) {
		// The unit is found by substring and the text before it is parsed as a float, so "-160dip"
		// gives -160 dp; input with none of the three markers throws.
		if (dimen.contains("dip")) {
			float dip = Float.valueOf(
					dimen.substring(0, dimen.indexOf("dip"))).floatValue();

			return LockPatternUtil.dpToPx(context, dip);
		} else if (dimen.contains("px")) {
			float px = Float.valueOf(
					dimen.substring(0, dimen.indexOf("px"))).floatValue();

			return (int) px;
		} else if (dimen.contains("@")) {
			int id = Integer.valueOf(dimen.replace("@", ""));

			return (int) context.getResources().getDimension(id);
		} else {
			throw new IllegalArgumentException(
					"can not use wrap_content or match_parent or fill_parent or others' illegal parameter");
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * @param dpValue the dpValue
	 * @return the px
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * 判断点(x,y)是否在以点(a,b)为中心,半径为r的圆内
	 */
	public static boolean isPointInCircle(float x, float y, float r, float a, float b, float offset) {
		// The offset is added to both differences, which moves the tested centre to (a - offset, b
		// - offset); points exactly on the circle count as outside.
		return Math.sqrt((x - a + offset) * (x - a + offset) + (y - b + offset) * (y - b + offset)) < r;
	}

	/**
	 * 返回两个点的距离
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	/**
	 * 计算与x轴的夹角
	 */
	public static float computeAngleX(float x1, float y1, float x2, float y2, float h) {
		// acos yields 0 to 180 degrees, and h must be the segment length: (0,0) to (10,10) with h
		// ≈ 14.14 gives 45, while an h of 0 gives NaN.
		return (float) Math.toDegrees(Math.acos((x2 - x1) / h));
	}

	/**
	 * 计算与y轴的夹角
	 */
	public static float computeAngleY(float x1, float y1, float x2, float y2, float h) {
		return (float) Math.toDegrees(Math.acos((y2 - y1) / h));
	}

	/**
	 * Generate an SHA-1 hash of the cell indices of the pattern. Falls back to the raw
	 * indices if SHA-1 is not available.
	 */
	public static byte[] hashPattern(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return null;
		}
		final int size = pattern.size();
		byte[] res = new byte[size];
		for (int i = 0; i < size; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Each cell adds one byte, its 1–9 index, in selection order, so the same cells chosen
			// in another order hash differently.
			res[i] = (byte) cell.getIndex();
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return md.digest(res);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * verify the pattern
	 */
	public static boolean verifyPattern(List<LockPatternView.Cell> pattern, byte[] hash) {
		if (pattern == null || hash == null) {
			return false;
		}
		byte[] patternBytes = hashPattern(pattern);
		return Arrays.equals(hash, patternBytes);
	}
}
