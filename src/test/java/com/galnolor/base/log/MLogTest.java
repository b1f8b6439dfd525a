/*
 * Checks MLog's output both in the captured logcat and in today's log file. JSON and XML are
 * pretty-printed, with each continuation line prefixed by TABS. Blank or malformed input raises
 * FormatException instead of being logged. A throwable's stack trace follows the message in logcat
 * and in the dated file, where the line carries a millisecond timestamp, level E and the
 * application tag.
 */
package com.galnolor.base.log;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvishew.xlog.formatter.FormatException;
import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MLogTest {

    /**
     * Seven tab characters: the prefix every continuation line of a multi-line message carries in
     * logcat.
     */
    private static final String TABS = "\t\t\t\t\t\t\t";

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    /** The last logcat line of tag T (other threads, e.g. Bugly's, log too). */
    private static String lastLogcat() {
        // Keeps the latest message containing "[T] " while scanning all captured lines, so the
        // result is null when none matches.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            last = item.msg.contains("[T] ") ? item.msg : last;
        }
        return last;
    }

    @Test
    public void jsonAndXmlAreIndentedLineByLine() {
        MLog.json("T", "{\"a\":{\"b\":1}}");
        String json = lastLogcat();
        // The JSON is re-indented at four spaces per level, so {"a":{"b":1}} becomes five lines,
        // and the body starts on the line after the "[T] " tag.
        assertTrue(json, json.endsWith("[T] \n" + TABS + "{\n" + TABS + "    \"a\": {\n"
                + TABS + "        \"b\": 1\n" + TABS + "    }\n" + TABS + "}"));

        MLog.xml("T", "<a><b>1</b></a>");
        String xml = lastLogcat();
        assertTrue(xml, xml.contains("\n" + TABS + "<a>\n" + TABS + "    <b>1</b>\n" + TABS + "</a>"));
    }

    @Test
    public void blankOrMalformedJsonAndXmlThrowFormatException() {
        // A single space counts as blank and an unterminated object as malformed; both must throw
        // rather than be logged.
        for (String bad : new String[]{" ", "{\"a\":"}) {
            try {
                MLog.json("T", bad);
                fail("json accepted: " + bad);
            } catch (FormatException expected) {
            }
        }
        // For XML, the empty string and a mismatched closing tag are the inputs that must be
        // rejected.
        for (String bad : new String[]{"", "<a><b></a>"}) {
            try {
                MLog.xml("T", bad);
                fail("xml accepted: " + bad);
            } catch (FormatException expected) {
            }
        }
    }

    @Test
    public void throwableIsFormattedToLogcatAndTodaysFile() throws Exception {
        MLog.e("T", "copy failed", new IllegalStateException("boom"));
        String logcat = lastLogcat();
        assertTrue(logcat, logcat.contains("[T] copy failed\n" + TABS + "java.lang.IllegalStateException: boom\n"
                + TABS + "\tat com.galnolor.base.log.MLogTest."));

        File today = new File(MLog.dir(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String text = "";
        // The file is filled by a background writer, so this re-reads it every 50 ms for up to
        // about 5 s until "boom" appears.
        for (int i = 0; i < 100 && !text.contains("boom"); i++) {
            Thread.sleep(50);
            text = today.exists() ? new String(Files.readAllBytes(today.toPath()), "UTF-8") : "";
        }
        // (?s) lets .* span line breaks; in the file, one or more tabs, not exactly seven, must
        // come before the exception line.
        assertTrue(text, text.matches("(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} "
                + "E/FileExplorerApplication: [^\n]*\\[T\\] copy failed\n\t+java.lang.IllegalStateException: boom.*"));
    }
}
