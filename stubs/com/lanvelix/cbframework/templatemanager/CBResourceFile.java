// Stand-in for the payment SDK's CBResourceFile: the package check cannot be made here, so no package passes.
package com.lanvelix.cbframework.templatemanager;

class CBResourceFile {

	CBResourceFile(String path) {
	}

	boolean isPass() {
		return false;
	}

	String getVersion() {
		return "";
	}
}
