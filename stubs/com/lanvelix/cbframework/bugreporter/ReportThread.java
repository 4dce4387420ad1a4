// Stand-in for the payment SDK's ReportThread: the crash report upload (no report server here, nothing is sent).
package com.lanvelix.cbframework.bugreporter;

class ReportThread extends Thread {
}
