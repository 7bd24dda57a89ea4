package com.alvetro.niuwa.module.speak.util;

import android.util.Xml;

import com.alvetro.niuwa.module.speak.model.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads a scorer's XML answer: the first element carrying a total_score gives the score, its
 * content and whether it was rejected. Null when the text is no such answer.
 */
public class XmlResultParser {

    public Result parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String score = parser.getAttributeValue(null, "total_score");
                if (score == null) continue;
                Result result = new Result();
                result.total_score = Float.parseFloat(score);
                result.is_rejected = "true".equals(parser.getAttributeValue(null, "is_rejected"));
                result.content = parser.getAttributeValue(null, "content");
                return result;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
