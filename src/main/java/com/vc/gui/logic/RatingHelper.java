/*
 * Reads a raw rating from the native layer and maps it linearly to a 0.1–5 score, with fixed
 * cut-offs at both ends of the raw range.
 */
package com.vc.gui.logic;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;

public class RatingHelper {
	private static final float MAX_RATING = 5;
	private static final float MAX_RESULT = 5000;
	private static final float MIN_RATING = 0.1f;
	private static final float MIN_RESULT = 300;

	public static float getAbsoluteRating() {
		return getJniManager().GetRating();
	}

	private static JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}

	public static float getRating() {
		float absoluteRating = getAbsoluteRating();
		// Higher raw values give lower scores: raw 1000 gives 4.32723, raw 300 gives 4.99923 and
		// raw 5000 gives 0.48723.
		float rating = -0.00096f * absoluteRating + 5.28723f;
		if (rating < MIN_RATING) {
			rating = MIN_RATING;
		}
		// Any raw value below 300 becomes 5, and any value above 5000 becomes 0.1. So 5000 scores
		// about 0.49 while 5001 drops straight to 0.1.
		if (absoluteRating < MIN_RESULT) {
			rating = MAX_RATING;
		}
		if (absoluteRating > MAX_RESULT) {
			rating = MIN_RATING;
		}
		if (rating > MAX_RATING) {
			rating = MAX_RATING;
		}
		return rating;
	}

}
