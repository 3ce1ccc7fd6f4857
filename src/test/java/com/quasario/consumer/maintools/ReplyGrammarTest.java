/*
 * Parses one sample reply with XmlParser and runs its field strings through the StringUtil and
 * CommonUtil helpers, pinning down the reply grammar the tasks rely on. That grammar has fields
 * ended by a star, percent escapes, a %8% marker that sets off a server time, and ';'-separated
 * key:value command text.
 */
package com.quasario.consumer.maintools;

import com.quasario.consumer.CommonUtil;
import com.quasario.consumer.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ReplyGrammarTest {

    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><info>"
            + "<p1>True*%8%*2026-12-01 10:00:00</p1><p2>Kopi %26 Co*101*50%25 off*</p2><p3>none*</p3>"
            + "<p4>a**</p4><p5>x*y</p5><p6>no items</p6></info></response>";

    @Test
    public void xmlParserReadsTheValuesOfTheInfoElement() {
        XmlParser parser = XmlParser.getInstance();
        Element info = (Element) parser.getDomElement(REPLY).getElementsByTagName("info").item(0);

        assertEquals("none*", parser.getValue(info, "p3"));
        // A tag that is absent, and the name of the element passed in, both give an empty string
        // rather than null; malformed XML makes getDomElement return null.
        assertEquals("", parser.getValue(info, "p9"));
        assertEquals("", parser.getValue(info, "info"));
        assertNull(parser.getDomElement("<info><p1>unclosed</info>"));
    }

    @Test
    public void itemsMarkersAndEscapesGiveTheFieldsTheTasksUse() {
        XmlParser parser = XmlParser.getInstance();
        Element info = (Element) parser.getDomElement(REPLY).getElementsByTagName("info").item(0);
        String p1 = parser.getValue(info, "p1");

        // In p1 the data list keeps only the field before the %8% marker, while getServerTime
        // returns the text after the marker.
        assertEquals(Collections.singletonList("True"), StringUtil.extractData(StringUtil.splittingArrayPattern(p1)));
        assertEquals("2026-12-01 10:00:00", CommonUtil.getServerTime(p1));
        // The escapes %26 and %25 come back as & and %, and each star-ended field becomes one list
        // entry.
        assertEquals(Arrays.asList("Kopi & Co", "101", "50% off"),
                StringUtil.extractData(StringUtil.splittingArrayPattern(parser.getValue(info, "p2"))));
        // a** gives a and an empty field, text after the last star in x*y is dropped, and text
        // with no star gives no fields at all.
        assertEquals(Arrays.asList("a", ""), StringUtil.extractData(parser.getValue(info, "p4")));
        assertEquals(Collections.singletonList("x"), StringUtil.extractData(parser.getValue(info, "p5")));
        assertEquals(Collections.emptyList(), StringUtil.extractData(parser.getValue(info, "p6")));

        assertEquals(Arrays.asList("1.3048", "103.8318"), StringUtil.extractInnerData("1.3048:103.8318"));
        // Entries are split on ';' and the test requires each entry to split at its last colon, so
        // 1stepcard:type:rm maps the key 1stepcard:type to rm.
        Map<String, String> command = StringUtil.getSplitMap("pi:301;country_index:191;1stepcard:type:rm;");
        assertEquals("301", command.get("pi"));
        assertEquals("rm", command.get("1stepcard:type"));
    }
}
