// Stand-in for the payment SDK's CBStorageManager: takes the storage map (nothing is stored).
package com.lanvelix.cbframework.storage;

import java.util.Map;

public enum CBStorageManager {

	INSTANCE;

	public void config(Map storageMap) {
	}
}
