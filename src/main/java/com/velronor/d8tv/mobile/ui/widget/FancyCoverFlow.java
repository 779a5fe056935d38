/*
 * Gallery that styles each child by its signed distance from the gallery's horizontal center.
 * effectsAmount maps that distance to the range -1 to 1 over the action distance.
 * getChildStaticTransformation uses that amount to fade, rotate about the Y axis and scale the
 * child, and drawChild uses it to desaturate through a color-matrix layer. Each unselected setting
 * is the value reached at full distance and blends linearly toward 1 at the center; with the
 * default values of 1 and no rotation, children are left untouched.
 */
package com.velronor.d8tv.mobile.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流画廊：偏离中心的子项按距离变透明、变灰、缩小和旋转
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/** 作用距离自动取（画廊宽度+子项宽度）/2 */
	public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private int maxRotation;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = ACTION_DISTANCE_AUTO;

	private final Camera camera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint paint = new Paint();

	public FancyCoverFlow(Context context) {
		super(context);
		// Without this, Gallery does not consult getChildStaticTransformation for its children.
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		// Stored here as well because the alpha blend in getChildStaticTransformation reads this
		// field.
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/** 缩小的纵向基准：0顶部，0.5中间，1底部 */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/** 子项偏离中心的程度，-1到1 */
	private float effectsAmount(View child) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Auto-mode example: a 600px gallery with a 200px child gives 400px, so a child centered
		// 200px right of center gets an amount of 0.5.
		float distance = actionDistance == ACTION_DISTANCE_AUTO ? (getWidth() + child.getWidth()) / 2f : actionDistance;
		if (distance <= 0) {
			return 0;
		}
		// Clamped so that children beyond the action distance get the full effect and no more.
		return Math.max(-1f, Math.min(1f, (childCenter - center) / distance));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float amount = effectsAmount(child);
		float abs = Math.abs(amount);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// With unselectedAlpha 0.4 and amount 0.5, alpha is 1 - 0.5 * 0.6 = 0.7.
		t.setAlpha(1f - abs * (1f - unselectedAlpha));

		int w = child.getWidth(), h = child.getHeight();
		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			// The sign turns children on either side in opposite directions; amount 1 with
			// maxRotation 45 rotates by -45 degrees.
			camera.rotateY(-amount * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			// The pre- and post-translations move the rotation pivot from the top-left corner to
			// the child's center.
			matrix.preTranslate(-w / 2f, -h / 2f);
			matrix.postTranslate(w / 2f, h / 2f);
		}
		float scale = 1f - abs * (1f - unselectedScale);
		// Scales about the horizontal middle and a vertical point set by scaleDownGravity; a value
		// of 1 keeps the bottom edge fixed.
		matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - Math.abs(effectsAmount(child)) * (1f - unselectedSaturation);
		// Full saturation skips the extra offscreen layer.
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		// 饱和度用颜色矩阵的图层实现
		colorMatrix.setSaturation(saturation);
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// saveLayer with the filtering paint applies the color filter to everything the child
		// draws when the layer is restored.
		int count = canvas.saveLayer(null, paint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	/** 画廊子项的布局参数 */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
