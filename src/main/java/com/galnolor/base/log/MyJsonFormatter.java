/*
 * Pretty-prints a JSON object or array with four-space indentation, then prefixes every line with
 * seven tabs.
 */
package com.galnolor.base.log;

import com.elvishew.xlog.formatter.FormatException;
import com.elvishew.xlog.formatter.message.json.JsonFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonFormatter implements JsonFormatter {

    private static final int JSON_INDENT = 4;
    private String splitStr = "\t\t\t\t\t\t\t";

    @Override
    public String format(String data) {
        if (data == null || data.trim().length() == 0) {
            throw new FormatException("JSON empty.");
        }

        String msg;
        try {
            // Only a leading { or [ is accepted, so leading whitespace is rejected; the
            // FormatException thrown below is caught and wrapped again.
            if (data.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(data);
                msg = jsonObject.toString(JSON_INDENT);
            } else if (data.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(data);
                msg = jsonArray.toString(JSON_INDENT);
            } else {
                throw new FormatException("JSON should start with { or [, but found " + data);
            }
        } catch (Exception e) {
            // exception occurs during parsing, the data string may be not a standard json string
            throw new FormatException("Parse JSON error. JSON string:" + data, e);
        }

        // "a\nb" becomes tabs + "a\n" + tabs + "b".
        return splitStr + msg.replace("\n", "\n" + splitStr);
    }
}
