/*
 * Gives each of the three animation callbacks an empty body and keeps no state, so any event a
 * subclass leaves unoverridden gets no reaction.
 */
package br.com.jalnolin.util;

import android.view.animation.Animation;

/**
 * {@link Animation.AnimationListener} that does nothing, so a listener overrides only the
 * callbacks it needs.
 */
public class AnimacaoAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
