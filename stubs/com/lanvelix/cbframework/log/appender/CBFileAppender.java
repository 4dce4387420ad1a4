// Replacement of the payment SDK's CBFileAppender: appends each formatted event as a line to log/cbframework.log in the app's files.
package com.lanvelix.cbframework.log.appender;

import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.log.CBBaseAppender;
import com.lanvelix.cbframework.log.CBLayout;
import com.lanvelix.cbframework.log.CBLoggingEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CBFileAppender extends CBBaseAppender {

	private Writer writer;

	public CBFileAppender(CBLayout layout) {
		super(layout);
	}

	@Override
	public void close() {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
		}
		writer = null;
	}

	@Override
	public void doAppend(CBLoggingEvent event) {
		try {
			if (writer == null) {
				File file = new File(CBDeviceUtil.getContentStoragePath(), "log/cbframework.log");
				file.getParentFile().mkdirs();
				writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			}
			writer.write(layout.format(event) + "\n");
			writer.flush();
		} catch (IOException e) {
			close();
		}
	}
}
