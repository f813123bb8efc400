package com.weldario.app.unit.compoment;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Slides a panel up from the bottom with a dimmed background behind it; a tap on the background
 * closes it again.
 */
public class ValueAnimatorHelper {
    private static final long DURATION = 250;

    private final LinearLayout layout;
    private final View background;
    private boolean isOpen = false;

    public ValueAnimatorHelper(LinearLayout layout, View background) {
        this.layout = layout;
        this.background = background;
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeLayout(false);
            }
        });
    }

    public boolean getIsOpenChangeLayout() {
        return isOpen;
    }

    /**
     * Opens (true) or closes (false) the panel; asking for the state it is already in does nothing.
     */
    public void showChangeLayout(final boolean open) {
        if (open == isOpen) {
            return;
        }
        isOpen = open;
        layout.setVisibility(View.VISIBLE);
        background.setVisibility(open ? View.VISIBLE : View.GONE);
        int height = layout.getHeight() > 0 ? layout.getHeight() : layout.getResources().getDisplayMetrics().heightPixels / 3;
        ValueAnimator animator = open ? ValueAnimator.ofFloat(height, 0) : ValueAnimator.ofFloat(0, height);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layout.setTranslationY((Float) animation.getAnimatedValue());
                if (!isOpen && animation.getAnimatedFraction() >= 1f) {
                    layout.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
