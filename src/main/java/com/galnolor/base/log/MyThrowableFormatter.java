/*
 * Converts a throwable to its stack trace string and prefixes every line with seven tabs.
 */
package com.galnolor.base.log;

import com.elvishew.xlog.formatter.message.throwable.ThrowableFormatter;
import com.elvishew.xlog.internal.util.StackTraceUtil;

public class MyThrowableFormatter implements ThrowableFormatter {

	private String splitStr = "\t\t\t\t\t\t\t";

	@Override
	public String format(Throwable tr) {
		String throwable = StackTraceUtil.getStackTraceString(tr);
		return splitStr + throwable.replace("\n", "\n" + splitStr);
	}
}
