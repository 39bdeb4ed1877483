package com.solrefen.installation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the Y axis from fromDegrees to toDegrees around (centerX, centerY). With
 * SCALE_DOWN the view shrinks from full size towards scale as it turns away (the outgoing half of
 * a flip); with SCALE_UP it grows from scale back to full size (the incoming half).
 */
public class FlipAnimation extends Animation {

	public enum ScaleUpDownEnum {
		SCALE_UP, SCALE_DOWN
	}

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mScale;
	private final ScaleUpDownEnum mScaleUpDown;
	private final Camera mCamera = new Camera();

	public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float scale,
			ScaleUpDownEnum scaleUpDown) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mScale = scale;
		mScaleUpDown = scaleUpDown;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		final Matrix matrix = t.getMatrix();
		// The one Camera is used for every frame; save and restore keep each frame's turn from
		// adding to the one before.
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Turn about the centre rather than the top left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		// The pre and post translate move the pivot to (mCenterX, mCenterY).
		matrix.postTranslate(mCenterX, mCenterY);
		// SCALE_DOWN runs from 1 to mScale and SCALE_UP from mScale to 1; with mScale 0.75, both
		// give 0.875 half-way.
		final float scale = mScaleUpDown == ScaleUpDownEnum.SCALE_DOWN
				? 1F - (1F - mScale) * interpolatedTime
				: mScale + (1F - mScale) * interpolatedTime;
		matrix.preScale(scale, scale, mCenterX, mCenterY);
	}
}
