/*
 * Drives AnimationFactory's flip and fade animations by hand and samples their transformations at
 * chosen times. The flip checks read the turn angle from TurnShadow and read the matrix for the
 * scale about the centre. The fade checks read alpha, fill-after and the view's visibility.
 */
package com.solrefen.installation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

import com.solrefen.installation.AnimationFactory.FlipDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native graphics, so that Matrix really scales and moves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AnimationFactoryTest.TurnShadow.class)
public class AnimationFactoryTest {

	/**
	 * Row-major values of a 3x3 identity, in the order Matrix.getValues fills them.
	 */
	private static final float[] IDENTITY = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void flipTransition_turnsToTheChild_andBackTheOtherWay() {
		ViewAnimator animator = new ViewAnimator(app);
		for (int i = 0; i < 3; i++) {
			animator.addView(new View(app));
		}
		// Measured and laid out at 200 by 100, so the flip turns about x = 100, half the width.
		animator.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		animator.layout(0, 0, 200, 100);

		AnimationFactory.flipTransition(animator, 2, FlipDirection.LEFT_RIGHT);
		assertEquals(2, animator.getDisplayedChild());
		Animation out = animator.getOutAnimation();
		Animation in = animator.getInAnimation();
		assertTrue(((AnimationSet) out).getAnimations().get(0) instanceof FlipAnimation);
		Animation inFlip = ((AnimationSet) in).getAnimations().get(0);
		assertTrue(inFlip instanceof FlipAnimation);
		// The incoming flip waits until the outgoing half has run its full duration.
		assertEquals(out.getDuration(), inFlip.getStartOffset());
		// part-way the outgoing view is turned; once done the incoming one is flat and full size
		assertArrayEquals(IDENTITY, matrixAt(out, 0), 1e-4F);
		// half-way out: turned 45 degrees and shrunk about the centre towards 0.75
		float[] halfway = matrixAt(out, 250);
		// With the turn kept out of the matrix, only the scale about the centre is left. At t =
		// 0.5 with scale 0.75, FlipAnimation gives 1 - 0.25 x 0.5 = 0.875, and scaling about x =
		// 100 shifts x by 100 x (1 - 0.875) = 12.5.
		assertEquals(45F, TurnShadow.degrees, 1e-3F);
		assertEquals(0.875F, halfway[Matrix.MSCALE_X], 1e-4F);
		assertEquals(12.5F, halfway[Matrix.MTRANS_X], 1e-4F);
		assertArrayEquals(IDENTITY, matrixAt(in, 1000), 1e-4F);

		// Moving to a lower index turns the other way, giving -45 at the same point.
		AnimationFactory.flipTransition(animator, 1, FlipDirection.LEFT_RIGHT);
		assertEquals(1, animator.getDisplayedChild());
		matrixAt(animator.getOutAnimation(), 250);
		assertEquals(-45F, TurnShadow.degrees, 1e-3F);

		// the one-step form goes on to the next child, and wraps from the last to the first,
		// which turns back too
		AnimationFactory.flipTransition(animator, FlipDirection.LEFT_RIGHT);
		assertEquals(2, animator.getDisplayedChild());
		matrixAt(animator.getOutAnimation(), 250);
		assertEquals(45F, TurnShadow.degrees, 1e-3F);
		AnimationFactory.flipTransition(animator, FlipDirection.LEFT_RIGHT);
		// From the last child, 2, the one-step form wraps to 0, and that move turns negative like
		// any move to a lower index.
		assertEquals(0, animator.getDisplayedChild());
		matrixAt(animator.getOutAnimation(), 250);
		assertEquals(-45F, TurnShadow.degrees, 1e-3F);
	}

	/** Robolectric's Camera does not turn a matrix: this one notes the last turn it was asked for. */
	@Implements(Camera.class)
	public static class TurnShadow {
		static float degrees;

		@Implementation
		protected void rotateY(float deg) {
			degrees = deg;
		}
	}

	@Test
	public void fadeIn_showsTheView_andStaysOnlyAtFullOpacity() {
		View view = new View(app);
		view.setVisibility(View.INVISIBLE);
		// Sampled at 1500 ms, the sum of the two times given. At ALPHA_OPAQUE the animation keeps
		// its end state, and the view that was INVISIBLE is now VISIBLE.
		Animation full = AnimationFactory.fadeInAnimation(1000, 500, view, Constants.Color.ALPHA_OPAQUE);
		assertTrue(full.getFillAfter());
		assertEquals(1F, transformationAt(full, 1500).getAlpha(), 1e-4F);
		assertEquals(View.VISIBLE, view.getVisibility());

		// A target alpha below opaque does not fill after, and alpha 128 ends at 128/255 of full
		// opacity.
		Animation partial = AnimationFactory.fadeInAnimation(1000, 0, 128);
		assertFalse(partial.getFillAfter());
		assertEquals(128 / 255F, transformationAt(partial, 1000).getAlpha(), 1e-4F);

		// fade in then out: fully shown once the fade-in ends
		Animation[] inThenOut = AnimationFactory.fadeInThenOutAnimation(500, 1000);
		assertEquals(1F, transformationAt(inThenOut[0], 500).getAlpha(), 1e-4F);
	}

	private static Transformation transformationAt(Animation animation, long time) {
		// Gives the animation a 200 by 100 view in a parent of the same size, so relative sizes
		// and centres resolve. Starting at time 0 makes the time passed in the elapsed
		// milliseconds.
		animation.initialize(200, 100, 200, 100);
		animation.setStartTime(0);
		Transformation transformation = new Transformation();
		animation.getTransformation(time, transformation);
		return transformation;
	}

	private static float[] matrixAt(Animation animation, long time) {
		float[] values = new float[9];
		transformationAt(animation, time).getMatrix().getValues(values);
		return values;
	}
}
