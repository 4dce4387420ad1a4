// Stand-in for the payment SDK's CyberPayListener: the end of a payment, code "01" paid, "02" not paid, "03" cancelled.
package com.lanvelix.cyberpay.assist.main;

public interface CyberPayListener {

	void onPayEnd(String code);
}
