/*
 * Callback interface through which a downloaded photo Bitmap is handed to its receiver.
 */
package com.pelderex.traps.io;

import android.graphics.Bitmap;

public interface PhotoSetter {
	void onPhotoDownloaded(Bitmap photo);
}
