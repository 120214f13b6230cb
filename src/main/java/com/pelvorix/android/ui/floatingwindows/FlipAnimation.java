/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees while moving it along the camera's
 * Z axis by up to depth. The reverse flag decides whether that Z offset grows or shrinks. The
 * Camera is created in initialize, which must run before applyTransformation.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

	private float fromDegrees;
	private float toDegrees;
	private float pivotX;
	private float pivotY;
	private boolean reverse;
	private float depth;
	private Camera camera;

	public FlipAnimation(float fromDegrees, float toDegrees, float pivotX,
			float pivotY, float depth, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverse = reverse;
		this.depth = depth;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		final float from = fromDegrees;
		final float to = toDegrees;
		final float fromDegreesSave = fromDegrees;

		Matrix matrix = t.getMatrix();

		camera.save();

		if (reverse) {
			// Reverse moves Z from 0 out to depth. Otherwise it comes from depth back to 0; for
			// example, depth 200 at time 0.25 gives 150.
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}

		// Linear angle: from 0 to 90 at time 0.5 gives 45.
		camera.rotateY(from + ((to - fromDegreesSave) * interpolatedTime));
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting the pivot to the origin before the rotation and back after makes the view turn
		// about (pivotX, pivotY).
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
