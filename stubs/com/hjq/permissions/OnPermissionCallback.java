// Replacement of XXPermissions' OnPermissionCallback: the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

	/** Some or all were granted; all tells whether every asked permission is. */
	void onGranted(List<String> permissions, boolean all);

	/** Some were denied; never tells whether one of them was denied for good (the system will not ask again). */
	void onDenied(List<String> permissions, boolean never);
}
