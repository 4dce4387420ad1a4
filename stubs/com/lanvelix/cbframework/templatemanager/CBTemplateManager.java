// Stand-in for the payment SDK's CBTemplateManager: the template update callback type.
package com.lanvelix.cbframework.templatemanager;

public class CBTemplateManager {

	public interface TemplateUpdateListener {
		void onProgress(int progress);

		void onSuccess();

		void onFailed(int code);
	}
}
