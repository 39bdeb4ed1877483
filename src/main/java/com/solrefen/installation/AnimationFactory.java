/*
 * Builds Android view animations: two-stage flips between ViewAnimator children, slides measured
 * in fractions of the parent, fades whose target opacity is given on a 0 to 255 scale, and a
 * centred zoom. flipAnimation makes an out/in pair of FlipAnimation objects, and the
 * flipTransition methods install that pair on the animator before switching child so that the
 * switch plays it. The fade builders turn the opacity value into an alpha. Their view-taking forms
 * attach listeners that set the view's visibility around the fade, and the short fade helpers
 * start them on a view.
 */
package com.solrefen.installation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {
	/**
	 * Returns a pair: index 0 for the view leaving and index 1 for the view entering. A null
	 * interpolator is replaced by a new AccelerateInterpolator for each half.
	 */
	public static Animation[] flipAnimation(final View fromView, final View toView,
			final FlipDirection dir, final long durationMillis, Interpolator interpolator) {
		Animation[] result = new Animation[2];

		// Both halves rotate about the centre of fromView; a view not yet laid out has size 0,
		// giving a centre of (0, 0).
		final float centerX = fromView.getWidth() / 2.0f;
		final float centerY = fromView.getHeight() / 2.0f;

		final Animation outFlip = new FlipAnimation(dir.getStartDegreeForFirstView(),
				dir.getEndDegreeForFirstView(), centerX, centerY, 0.75F, FlipAnimation.ScaleUpDownEnum.SCALE_DOWN);
		outFlip.setDuration(durationMillis);
		// fillAfter keeps each half at its final frame once it ends.
		outFlip.setFillAfter(true);
		outFlip.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		AnimationSet outAnimation = new AnimationSet(true);
		outAnimation.addAnimation(outFlip);
		result[0] = outAnimation;

		final Animation inFlip = new FlipAnimation(dir.getStartDegreeForSecondView(),
				dir.getEndDegreeForSecondView(), centerX, centerY, 0.75F, FlipAnimation.ScaleUpDownEnum.SCALE_UP);
		inFlip.setDuration(durationMillis);
		inFlip.setFillAfter(true);
		inFlip.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		// The in flip waits durationMillis, so it starts only when the out flip ends, and the
		// whole flip takes twice durationMillis, e.g. 1000 ms for 500.
		inFlip.setStartOffset(durationMillis);
		AnimationSet inAnimation = new AnimationSet(true);
		inAnimation.addAnimation(inFlip);
		result[1] = inAnimation;
		return result;
	}
	public static void flipTransition(ViewAnimator viewAnimator, int nextIndex, final FlipDirection dir) {
        final View fromView =  viewAnimator.getCurrentView();
        final int currentIndex = viewAnimator.getDisplayedChild();

        // Asking for the child already shown does nothing. Moving to a lower index reverses the
        // direction, e.g. LEFT_RIGHT from child 2 to child 0 plays as RIGHT_LEFT.
        if (currentIndex != nextIndex) {
            final View toView = viewAnimator.getChildAt(nextIndex);
            Animation[] animations = AnimationFactory.flipAnimation(fromView, toView, (nextIndex < currentIndex) ? dir.theOtherDirection() : dir, 500L, null);
            // The animations must be set before setDisplayedChild, because the animator applies
            // whatever animations are set at the moment it switches.
            viewAnimator.setOutAnimation(animations[0]);
            viewAnimator.setInAnimation(animations[1]);
            viewAnimator.setDisplayedChild(nextIndex);
        }
	}
    public static void flipTransition(ViewAnimator viewAnimator, final FlipDirection dir) {
        final View fromView =  viewAnimator.getCurrentView();
        final int currentIndex = viewAnimator.getDisplayedChild();
        // Wraps to the first child after the last. With 3 children, index 2 goes to 0, and since 0
        // is below 2 the flip plays in the opposite direction; showNext wraps the same way.
        final int nextIndex = (currentIndex + 1) % viewAnimator.getChildCount();
        final View toView = viewAnimator.getChildAt(nextIndex);
        Animation[] animations = AnimationFactory.flipAnimation(fromView, toView, (nextIndex < currentIndex) ? dir.theOtherDirection() : dir, 500L, null);
        viewAnimator.setOutAnimation(animations[0]);
        viewAnimator.setInAnimation(animations[1]);
        viewAnimator.showNext();
    }

	public static Animation inFromLeftAnimation(long duration, Interpolator interpolator) {
		// The forms without an offset pass a start offset of 0.
		return inFromLeftAnimation(duration, interpolator, 0L);
	}
	public static Animation inFromLeftAnimation(long duration, Interpolator interpolator, long startOffset) {
		// Values are fractions of the parent's size: -1.0 starts the view one full parent width to
		// the left, and 0.0 ends it in place.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(duration);
		inFromLeft.setStartOffset(startOffset);
		inFromLeft.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return inFromLeft;
	}

	public static Animation outToRightAnimation(long duration, Interpolator interpolator) {
		// Slides from the view's place to one parent width to the right; no start offset is set,
		// unlike the in-animations.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(duration);
		outtoRight.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return outtoRight;
	}

	public static Animation inFromRightAnimation(long duration, Interpolator interpolator) {
		return inFromRightAnimation(duration, interpolator, 0L);
	}
	public static Animation inFromRightAnimation(long duration, Interpolator interpolator, long startOffset) {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(duration);
		inFromRight.setStartOffset(startOffset);
		inFromRight.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return inFromRight;
	}

	public static Animation outToLeftAnimation(long duration, Interpolator interpolator) {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return outtoLeft;
	}

	public static Animation inFromTopAnimation(long duration, Interpolator interpolator) {
		return inFromTopAnimation(duration, interpolator, 0L);
	}
	public static Animation inFromTopAnimation(long duration, Interpolator interpolator, long startOffset) {
		// A vertical start of -1.0 begins one parent height above; inFromBottom uses +1.0 to start
		// below.
		Animation infromtop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		infromtop.setDuration(duration);
		infromtop.setStartOffset(startOffset);
		infromtop.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return infromtop;
	}

	public static Animation inFromBottomAnimation(long duration, Interpolator interpolator) {
		return inFromBottomAnimation(duration, interpolator, 0L);
	}
	public static Animation inFromBottomAnimation(long duration, Interpolator interpolator, long startOffset) {
		Animation infrombottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		infrombottom.setDuration(duration);
		infrombottom.setStartOffset(startOffset);
		infrombottom.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return infrombottom;
	}

	public static Animation outToTopAnimation(long duration, Interpolator interpolator) {
		// Ends one parent height above the view's place.
		Animation outtotop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		outtotop.setDuration(duration);
		outtotop.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);
		return outtotop;
	}
	public static Animation fadeInAnimation(long duration, long startOffset) {
		return fadeInAnimation(duration, startOffset, Constants.Color.ALPHA_OPAQUE);
	}
	public static Animation fadeInAnimation(long duration, long startOffset, int finalOpacity) {
		// Opacity above 255 is clamped. The end alpha is finalOpacity / 255, e.g. 128 gives about
		// 0.502.
		if (finalOpacity > Constants.Color.ALPHA_OPAQUE) {
			finalOpacity = Constants.Color.ALPHA_OPAQUE;
		}
		Animation fadeIn = new AlphaAnimation(0, (float) (finalOpacity * 1D / Constants.Color.ALPHA_OPAQUE));
		fadeIn.setDuration(duration);
		fadeIn.setStartOffset(startOffset);
		// The end alpha is kept only for a full fade in; after a partial one, the view shows its
		// own alpha again.
		fadeIn.setFillAfter(finalOpacity >= Constants.Color.ALPHA_OPAQUE);
		return fadeIn;
	}

	public static Animation fadeOutAnimation(long duration, long startOffset) {
		return fadeOutAnimation(duration, startOffset, 0);
	}
	
	public static Animation fadeOutAnimation(long duration, long startOffset, int finalOpacity) {
		// Negative opacity is clamped to 0. The fade always starts from alpha 1, e.g. a target of
		// 64 ends near 0.251.
		if (finalOpacity < 0) {
			finalOpacity = 0;
		}
		Animation fadeOut = new AlphaAnimation(1, (float) (finalOpacity * 1D / Constants.Color.ALPHA_OPAQUE));
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(startOffset);
		fadeOut.setDuration(duration);
		// A partial fade keeps its end alpha. A fade to 0 is not kept, so the view shows again at
		// full alpha unless a caller hides it.
		fadeOut.setFillAfter(finalOpacity != 0);
		return fadeOut;

	}

	public static Animation fadeInAnimation(long duration, int startOffset, final View view, int finalOpacity) {
		Animation animation = fadeInAnimation(duration, startOffset, finalOpacity);
		// The listener is added only for a full fade in. It shows the view as the fade starts and
		// clears the view's animation when the fade ends.
		if (finalOpacity >= Constants.Color.ALPHA_OPAQUE) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setAnimation(null);
				}
			});
		}
		return animation;
	}

	public static Animation fadeOutAnimation(long duration, final View view, int finalOpacity) {
		Animation animation = fadeOutAnimation(duration, 0, finalOpacity);
		// Only for a fade to 0: the view is shown at the start and set GONE at the end, since the
		// end alpha is not kept and the view would otherwise reappear.
		if (finalOpacity <= 0) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
		}
		return animation;
	}

	public static Animation[] fadeInThenOutAnimation(long duration, long waitTimeBetween) {
		// The fade out is offset by duration plus waitTimeBetween, so it follows the fade in and
		// the pause. For example, 500 and 1000 make it run from 1500 to 2000 ms.
		return new Animation[] {
				fadeInAnimation(duration, 0),
				fadeOutAnimation(duration, duration + waitTimeBetween, 0)
		};
	}

    public static void fadeOut(final View v, final int finalOpacity) {
        // A null view is ignored; the fade lasts 500 ms.
        if (v!=null) {
            v.startAnimation(fadeOutAnimation(500, v, finalOpacity));
        }
    }
    public static void fadeIn(final View v, final int finalOpacity) {
        if (v!=null) {
            v.startAnimation(fadeInAnimation(500, 0, v, finalOpacity));
        }
    }
    public static void fadeIn(int duration, final View v, final int finalOpacity) {
        if (v!=null) {
            v.startAnimation(fadeInAnimation(duration, 0, v, finalOpacity));
        }
    }
    public static void fadeIn(int duration, int delay, final View v, final int finalOpacity) {
        if (v!=null) {
            v.startAnimation(fadeInAnimation(duration, delay, v, finalOpacity));
        }
    }
    public static void fadeInThenOut(final View v, long waitTimeBetween) {
        if (v!=null) {
            // The view is made visible first so the fade in can be seen; when the combined set
            // ends, the view is set GONE.
            v.setVisibility(View.VISIBLE);
            AnimationSet animation = new AnimationSet(true);

            final Animation[] fadeInOut = fadeInThenOutAnimation(500, waitTimeBetween);
            animation.addAnimation(fadeInOut[0]);
            animation.addAnimation(fadeInOut[1]);

            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }
            });
            v.startAnimation(animation);
        }
    }
    public static Animation zoomInAnimation(long duration, long startOffset, Interpolator bounceInterpolator) {
        // Scales from nothing to full size on both axes about the view's own centre; the
        // interpolator is used as passed.
        Animation zoomIn = new ScaleAnimation(0F , 1F, 0F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5F , Animation.RELATIVE_TO_SELF , 0.5F);
        zoomIn.setInterpolator(bounceInterpolator);
        zoomIn.setStartOffset(startOffset);
        zoomIn.setDuration(duration);
        return zoomIn;
    }

	/**
	 * LEFT_RIGHT turns the leaving view from 0 to 90 and brings the entering view from -90 to 0;
	 * RIGHT_LEFT uses the mirrored signs, 0 to -90 and 90 to 0.
	 */
	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT;

		public float getStartDegreeForFirstView() {
			float res = 0F;
			switch (this) {
			case LEFT_RIGHT:
				res = 0F;
				break;
			case RIGHT_LEFT:
				res = 0F;
				break;
			}
			return res;
		}

		public float getStartDegreeForSecondView() {
			float res = 0F;
			switch (this) {
			case LEFT_RIGHT:
				res = -90F;
				break;
			case RIGHT_LEFT:
				res = 90F;
				break;
			}
			return res;
		}

		public float getEndDegreeForFirstView() {
			float res = 0F;
			switch (this) {
			case LEFT_RIGHT:
				res = 90F;
				break;
			case RIGHT_LEFT:
				res = -90F;
				break;
			}
			return res;
		}

		public float getEndDegreeForSecondView() {
			float res = 0F;
			switch (this) {
			case LEFT_RIGHT:
				res = 0F;
				break;
			case RIGHT_LEFT:
				res = 0F;
				break;
			}
			return res;
		}
		/**
		 * flipTransition uses the swapped direction when moving to a lower child index.
		 */
		public FlipDirection theOtherDirection() {
			FlipDirection res = null;
			switch (this) {
			case LEFT_RIGHT:
				res = RIGHT_LEFT;
				break;
			case RIGHT_LEFT:
				res = LEFT_RIGHT;
				break;
			}
			return res;

		}
	};
}
