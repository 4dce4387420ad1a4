// Stand-in for the payment SDK's barcode CameraManager: no camera, so the framing rectangle is empty.
package com.lanvelix.cbframework.barcode.camera;

import android.graphics.Rect;

public class CameraManager {

	private static final CameraManager INSTANCE = new CameraManager();

	public static CameraManager get() {
		return INSTANCE;
	}

	public Rect getFramingRect() {
		return new Rect();
	}
}
