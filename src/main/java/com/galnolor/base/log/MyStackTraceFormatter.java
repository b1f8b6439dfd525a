/*
 * Renders stack frames as tree-style text that MLog places before each message.
 */
package com.galnolor.base.log;

import com.elvishew.xlog.formatter.stacktrace.StackTraceFormatter;
import com.elvishew.xlog.internal.SystemCompat;

public class MyStackTraceFormatter implements StackTraceFormatter {

	private String splitStr = "\t\t\t\t\t\t";

	@Override
	public String format(StackTraceElement[] stackTraceElements) {
		StringBuilder sb = new StringBuilder(256);
		if (stackTraceElements == null || stackTraceElements.length == 0) {
			// MLog.tag treats this null as "no prefix".
			return null;
		} else if (stackTraceElements.length == 1) {
			return splitStr + "\t\u2500 " + stackTraceElements[0].toString();
		} else {
			for (int i = 0, N = stackTraceElements.length; i < N; i++) {
				if (i != N - 1) {
					// Indices 0 and 1 are skipped, middle frames from index 2 get prefixed lines,
					// and the last frame is appended bare; with 4 frames, only frames 2 and 3
					// appear.
					if (i > 1) {
						sb.append(splitStr);
						sb.append("\t\u251C ")
								.append(stackTraceElements[i].toString())
								.append(SystemCompat.lineSeparator);
					}
				} else {
					sb.append(stackTraceElements[i].toString());
				}
			}
			return sb.toString();

		}
	}
}
