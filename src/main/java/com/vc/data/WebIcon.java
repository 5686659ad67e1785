/*
 * Remote icon descriptor whose URL and pixel size are fixed at construction. Its bitmap and
 * modification time are held in atomics so they can be set and read from different threads.
 * getAppropriateIcon chooses one icon from a list by height.
 */
package com.vc.data;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class WebIcon {
	public final String url;
	public final Point size;
	private final AtomicLong modifedDate = new AtomicLong();
	private final AtomicReference<Bitmap> bitmap = new AtomicReference<>(); 

	WebIcon(final String url, final Point size) {
		this.url = url;
		this.size = size;
	}

	/**
	 * The first pass finds the tallest icon. The second picks the shortest icon whose height is at
	 * least the preferred size, falling back to the tallest when none qualifies. With heights 16,
	 * 32 and 64, a preference of 24 gives 32 and a preference of 100 gives 64. A null or empty
	 * list gives null.
	 */
	public static WebIcon getAppropriateIcon(final ArrayList<WebIcon> icons, final int preferredSizeInPx) {
		if (icons == null || icons.size() == 0) {
			return null;
		}

		WebIcon result = icons.get(0);
		for (WebIcon icon : icons) {
			if (icon.size.y > result.size.y) {
				result = icon;
			}
		}
		for (WebIcon icon : icons) {
			if (icon.size.y >= preferredSizeInPx
					&& icon.size.y < result.size.y) {
				result = icon;
			}
		}
		return result;
	}
	
	public Bitmap getBitmap() {
		return bitmap.get();
	}

	public long getModifedDate() {
		return modifedDate.get();
	}

	public void setBitmap(final Bitmap bitmap) {
		this.bitmap.set(bitmap);
	}

	public void setModifedDate(final long modifedDate) {
		this.modifedDate.set(modifedDate);
	}

	@Override
	public String toString() {
		return "WebIcon [url=" + url + ", size=" + size + ", bitmap=" + bitmap + "]";
	}
	
}
