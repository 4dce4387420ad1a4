// Stand-in for the payment SDK's AutoReportListener: would send the last crash report on a message (none come).
package com.lanvelix.cbframework.bugreporter;

import com.lanvelix.cbframework.messagecenter.CBMessageCenter;

class AutoReportListener implements CBMessageCenter.Listener {

	AutoReportListener(CBBugReporter reporter) {
	}
}
