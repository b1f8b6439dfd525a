/*
 * Helpers that turn MLog's arguments into message text, using the object and throwable formatters
 * from the xLog configuration.
 */
package com.galnolor.base.log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.formatter.message.object.ObjectFormatter;
import com.elvishew.xlog.internal.SystemCompat;

public class LogUtil {

	public static <T> String getObjectString(LogConfiguration config, T data) {
		// Null data yields the literal text null.
		String msg = "null";
		if (data != null) {
			// Use object formatter of the class or its super class(es) that first matched.
			ObjectFormatter<? super T> objectFormatter = config.getObjectFormatter(data);
			if (objectFormatter != null) {
				msg = objectFormatter.format(data);
			} else {
				msg = data.toString();
			}
		}
		return msg;
	}

	public static String formatArgs(String s, Object... args) {
		String msg;
		if (s != null) {
			// With a format string, the args go through String.format. With a null format they are
			// joined by commas, so formatArgs(null, 1, "a") gives "1, a".
			msg = String.format(s, args);
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0, N = args.length; i < N; i++) {
				if (i != 0) {
					stringBuilder.append(", ");
				}
				stringBuilder.append(args[i]);
			}
			msg = stringBuilder.toString();
		}
		return msg;
	}

	public static String getThrowableString(LogConfiguration config, String msg, Throwable tr) {
		// A null or empty msg adds no line separator before the formatted throwable.
		return (msg == null || msg.length() == 0 ? "" : (msg + SystemCompat.lineSeparator))
				+ config.throwableFormatter.format(tr);
	}
}
