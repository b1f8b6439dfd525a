/*
 * Pretty-prints XML through a JAXP identity transformer with four-space indentation, then prefixes
 * every line with seven tabs. Empty or unparsable input raises FormatException with the original
 * text attached.
 */
package com.galnolor.base.log;

import com.elvishew.xlog.formatter.FormatException;
import com.elvishew.xlog.formatter.message.xml.XmlFormatter;
import com.elvishew.xlog.internal.SystemCompat;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class MyXmlFormatter implements XmlFormatter {

    private static final int XML_INDENT = 4;
    private String splitStr = "\t\t\t\t\t\t\t";

    @Override
    public String format(String data) {
        if (data == null || data.trim().length() == 0) {
            throw new FormatException("XML empty.");
        }

        String msg;
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(data));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // OutputKeys.INDENT only turns indentation on; the width of four comes from this extra
            // property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(XML_INDENT));
            transformer.transform(xmlInput, xmlOutput);
            // line break after the first tag, then indent every line
            msg = xmlOutput.getWriter().toString().replaceFirst(">", ">" + SystemCompat.lineSeparator)
                    .replaceAll(SystemCompat.lineSeparator, SystemCompat.lineSeparator + splitStr);
        } catch (Exception e) {
            // exception occurs during parsing, the data string may be not a standard xml string
            throw new FormatException("Parse XML error. XML string:" + data, e);
        }

        // The first line gets its tabs here, because replaceAll only indents lines that follow a
        // separator.
        return splitStr + msg;
    }
}
