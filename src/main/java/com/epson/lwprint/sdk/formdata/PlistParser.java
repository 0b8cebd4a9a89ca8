/*
 * Reads an XML property list from a stream into Java objects: dicts become HashMaps, arrays become
 * ArrayLists, and leaf elements become String, Float, byte[], Time or Boolean. parse skips to the
 * plist element, steps to its first child start tag and hands off to parseRecursively, which
 * chooses a reader by tag name and recurses for containers. All readers share one pull-parser
 * cursor, and each value reader leaves it on the next start tag or document end, so a container
 * loop can test depth to tell a sibling child from the end of its element. Failures are printed,
 * not thrown, and show up as null.
 */
package com.epson.lwprint.sdk.formdata;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlistParser {

    private final static String TagPlist = "plist";
    private final static String TagDict = "dict";
    private final static String TagKey = "key";
    private final static String TagArray = "array";
    private final static String TagString = "string";
    private final static String TagInteger = "integer";
    private final static String TagReal = "real";
    private final static String TagData = "data";
    private final static String TagDate = "date";
    private final static String TagTrue = "true";
    private final static String TagFalse = "false";

    /**
     * Returns the root value, or null when anything fails; the stream is closed in finally only
     * when closeWhenDone is set, so a caller passing false keeps ownership of it.
     */
    public static Object parse(InputStream is, boolean closeWhenDone) {

        Object parsedObj = null;

        try {

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(is, "UTF-8");

            // search plist top
            while (!TextUtils.equals(xmlParser.getName(), TagPlist)) {
                xmlParser.next();
            }
            // Step off the plist start tag; moveToNextTag then skips the whitespace text so the
            // cursor rests on the root value's start tag.
            xmlParser.next();
            moveToNextTag(xmlParser);

            parsedObj = parseRecursively(xmlParser);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (closeWhenDone) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return parsedObj;
    }

    private static Object parseRecursively(XmlPullParser xmlParser) {

        Object parsedObj = null;

        try {
            int event  = xmlParser.getEventType();
            // A value can only begin at a start tag; any other event yields null, which the
            // containers then leave out.
            if (event != XmlPullParser.START_TAG) {
                return null;
            }

            String tag = xmlParser.getName();
            if (TextUtils.equals(tag, TagDict)) {
                parsedObj = parseDict(xmlParser);

            } else if (TextUtils.equals(tag, TagArray)) {
                parsedObj = parseArray(xmlParser);

            } else {

                String text = getText(xmlParser, tag);

                if (TextUtils.equals(tag, TagString)) {
                    parsedObj = text;

                } else if (TextUtils.equals(tag, TagInteger)) {
                    parsedObj = Float.parseFloat(text);

                } else if (TextUtils.equals(tag, TagReal)) {
                    parsedObj = Float.parseFloat(text);

                } else if (TextUtils.equals(tag, TagData)) {
                    parsedObj = Base64.decode(text, Base64.DEFAULT);

                } else if (TextUtils.equals(tag, TagDate)) {
                    Time date = new Time();
                    date.parse(text.replaceAll("[:-]", ""));
                    parsedObj = date;

                } else if (TextUtils.equals(tag, TagTrue) || TextUtils.equals(tag, TagFalse)) {
                    // The tag name is the value itself, so "true" parses to true and "false" to
                    // false; getText above returns null for these empty elements and the result is
                    // not used.
                    parsedObj = Boolean.parseBoolean(tag);
                }
            }

            // Move to the next start tag so the caller's depth loop sees a sibling, a shallower
            // tag or document end.
            moveToNextTag(xmlParser);

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return parsedObj;
    }

    private static Map<String, Object> parseDict(XmlPullParser xmlParser) throws Exception {

        Map<String, Object> parsedMap = new HashMap<>();
        // Children sit one level below the dict. Once the next start tag is at another depth, the
        // dict has ended; an empty dict ends at once.
        int currentDepth = xmlParser.getDepth() + 1;
        xmlParser.next();

        if (moveToNextTag(xmlParser) == false) {
            return null;
        }

        while (xmlParser.getDepth() == currentDepth) {
            // Each entry is a key element then its value element; getText consumes the key and
            // leaves the cursor on the value's start tag for parseRecursively.
            String key = getText(xmlParser, TagKey);
            Object value = parseRecursively(xmlParser);
            // Entries with an unreadable key or value are left out, and a repeated key overwrites
            // the earlier value through put.
            if(key != null && value != null) {
                parsedMap.put(key, value);
            }
        }

        return parsedMap;
    }

    private static List<Object> parseArray(XmlPullParser xmlParser) throws Exception {

        List<Object> parsedList = new ArrayList<>();
        // For example, an array start tag at depth 2 gives children at depth 3, and the loop ends
        // at the first start tag at depth 2 or less, or at document end, where depth is 0.
        int currentDepth = xmlParser.getDepth() + 1;
        xmlParser.next();

        if (moveToNextTag(xmlParser) == false) {
            return null;
        }

        while (xmlParser.getDepth() == currentDepth) {
            Object value = parseRecursively(xmlParser);
            if(value != null) {
                parsedList.add(value);
            }
        }

        return parsedList;
    }

    /**
     * Returns the text of an element named tag that holds only text, and moves past it to the next
     * start tag. It returns null without moving when the cursor is not on that start tag. When the
     * element has no text it also returns null, and the cursor is left one event in.
     */
    private static String getText(XmlPullParser xmlParser, String tag) {

        String data = null;

        try {

            int startEvent = xmlParser.getEventType();
            String tagName = xmlParser.getName();

            if (TextUtils.equals(tagName, tag) && startEvent == XmlPullParser.START_TAG) {

                try {

                    int textEvent = xmlParser.next();
                    if (textEvent == XmlPullParser.TEXT) {
                        data = xmlParser.getText();

                    } else {
                        // text not found, then fail
                        return null;
                    }

                } catch (XmlPullParserException e) {

                    e.printStackTrace();
                }

                int endEvent = xmlParser.next();
                // The cursor moves on before the end-tag check, so even a failed element is
                // consumed.
                moveToNextTag(xmlParser);
                if(TextUtils.equals(tagName, tag) && endEvent == XmlPullParser.END_TAG) {
                    return data;
                } else {
                    return null;
                }

            } else {
                // start not found, then fail
                return null;
            }

        } catch (XmlPullParserException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return data;
    }

    /**
     * Stays put when already on a start tag; otherwise advances until a start tag or document end,
     * and returns false only for document end.
     */
    private static boolean moveToNextTag(XmlPullParser xmlParser) {

        int event = XmlPullParser.START_DOCUMENT;

        try {

            event = xmlParser.getEventType();
            while (event != XmlPullParser.START_TAG && event!= XmlPullParser.END_DOCUMENT) {
                event = xmlParser.next();
            }

        } catch (XmlPullParserException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return !(event == XmlPullParser.END_DOCUMENT);
    }


}
