/*
 * Scales each page about its centre by one plus its distance from the middle and fades it by the
 * same amount, so position 0.5 gives scale 1.5 and alpha 0.5, and pages further than one width
 * away are hidden.
 */
package com.lantarel.view;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class ZoomOutTranformer extends ABaseTransformer {

	@Override
	protected void onTransform(View view, float position) {
		final float scale = Math.abs(position) + 1f;

		view.setScaleX(scale);
		view.setScaleY(scale);

		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);

		view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1));

		if (position == -1f)
			view.setTranslationX(view.getWidth() * -1);
	}
}
