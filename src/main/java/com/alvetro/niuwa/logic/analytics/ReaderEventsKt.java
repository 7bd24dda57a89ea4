/*
 * Reports picture-book reader events to AmplitudeTracker, each method filling a raw HashMap and
 * sending it through logEventWithProperties. Every reader id passes through
 * EventUtils.addSubSuffix. An id without "sub" gets "sub0" inserted before its last character. An
 * empty or null id comes back as null, which leaves ID out of the sent properties.
 */
package com.alvetro.niuwa.logic.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点：绘本用的
 */
public final class ReaderEventsKt {

    public static final void reportReaderCoverPage(String eventId, String eventMode, String eventLearningMode, String eventSubType){
        Map eventProps = new HashMap();
        eventProps.put("ID", EventUtils.addSubSuffix(eventId));
        eventProps.put("Type", eventSubType);
        eventProps.put("LearningPattern", eventLearningMode);
        AmplitudeTracker.getInstance().logEventWithProperties("Reader Cover Page", eventProps);}

    public static void reportCoverPageClick(String eventId, String eventName, String eventMode, String eventSubType){
        Map eventProps = new HashMap();
        eventProps.put("ID", EventUtils.addSubSuffix(eventId));
        eventProps.put("Type", eventSubType);
        eventProps.put("ButtonType", eventMode);
        AmplitudeTracker.getInstance().logEventWithProperties("Reader Cover Page Click", eventProps);}

    public static void reportSectionComplete(String eventId, String eventSectionId, String eventType, String eventScore, String eventRealScore, Boolean eventEndRecording, String eventSubType){
        Map eventProps = new HashMap();
        eventProps.put("ID", EventUtils.addSubSuffix(eventId));
        // Unit, Timeout and Guide are fixed "NA" in this event.
        eventProps.put("Unit", "NA");
        eventProps.put("SectionID", eventSectionId);
        eventProps.put("Type", eventSubType);
        String endRecording;
        // Empty or null scores become "NA".
        eventProps.put("Score", EventUtils.orNA(eventScore));
        eventProps.put("RealScore", EventUtils.orNA(eventRealScore));
        // A null Boolean becomes "NA" here, which also keeps the unboxing cast below from
        // throwing.
        if (eventEndRecording == null) {
            endRecording = "NA";
        } else {
            endRecording = EventUtils.booleanToString((boolean) (eventEndRecording));
        }

        eventProps.put("EndRecording", endRecording);
        eventProps.put("Timeout", "NA");
        eventProps.put("Guide", "NA");
        AmplitudeTracker.getInstance().logEventWithProperties("Section Complete", eventProps);}

    public static void reportPageComplete(String eventId, Integer eventPageId, String eventName, String eventSubType){
        Map eventProps = new HashMap();
        eventProps.put("ID", EventUtils.addSubSuffix(eventId));
        // A null page id leaves PageID out of the sent properties, since toJsonObject drops null
        // values.
        eventProps.put("PageID", eventPageId);
        eventProps.put("Type", eventSubType);
        AmplitudeTracker.getInstance().logEventWithProperties("Page Complete", eventProps);}

    public static void reportReaderPageTurn(String eventId, Integer eventCurrentPageID, String eventName, boolean eventNextPageID, String eventSubType){
        Map eventProps = new HashMap();
        eventProps.put("ID", EventUtils.addSubSuffix(eventId));
        // CurrentPageID is the Integer passed in; as with PageID, null omits the key.
        eventProps.put("CurrentPageID", eventCurrentPageID);
        eventProps.put("Type", eventSubType);
        // true reports "Next" and false reports "Previous".
        eventProps.put("TurnType", eventNextPageID ? "Next" : "Previous");
        AmplitudeTracker.getInstance().logEventWithProperties("Reader Page Turn", eventProps);}

    public static void reportReaderSectionTurn(String eventId, String eventSectionId, String eventName, boolean eventNext, String eventSubType){
        Map eventProps = new HashMap();
        eventProps.put("ID", EventUtils.addSubSuffix(eventId));
        eventProps.put("CurrentSectionID", eventSectionId);
        eventProps.put("Type", eventSubType);
        // Same Next/Previous mapping as page turns, applied to sections.
        eventProps.put("TurnType", eventNext ? "Next" : "Previous");
        AmplitudeTracker.getInstance().logEventWithProperties("Reader Section Turn", eventProps);        }
}
