/*
 * Holds one debrief: a JsonDict whose "debriefQuestions" list is turned into DebriefQuestion
 * objects, each with its DebriefResponse choices, an optional DebriefCondition and a ResponseType.
 * The user's answer is written into each question's own dict under "userResponseId", and the
 * recording ids, times and free-text note are set separately through setters. buildResponses,
 * toNoteJson and toJson turn the answered questions and the note into upload dicts. For parceling,
 * the source dict travels as a JSON string followed by the note and four longs, which the private
 * Parcel constructor reads back in the same order.
 */
package com.telnonex.actrack;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.telnonex.support.JsonDict;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Debrief implements Parcelable {

    /**
     * Filled once by the constructor in the order the "debriefQuestions" list gives, and
     * buildResponses walks it in that same order.
     */
    private final List<DebriefQuestion> questions = new ArrayList<>();
    private final JsonDict data;

    /**
     * Both ids start at -1, so the >0 checks in toNoteJson and buildResponses leave them out until
     * a setter stores a positive value.
     */
    private long sleepRecordingsSummaryId = -1;
    private long sleepRecordingId = -1;
    /**
     * These start at 0, so the times stay out of the output until setSleepRecordingTimes gives a
     * positive start and a later end.
     */
    private long sleepRecordingStartTime;
    private long sleepRecordingEndTime;

    /**
     * Empty by default, which makes toNoteJson return null until a non-empty note is set.
     */
    private String note = "";


    /**
     * Used for questions without a "condition" dict; isSatisfiedBy is overridden, so the
     * questionId 0 and null responseIds set by the no-arg constructor are never read.
     */
    private static final DebriefCondition ALWAYS_TRUE = new DebriefCondition() {
        @Override
        public boolean isSatisfiedBy(List<DebriefQuestion> questions) {
            return true;
        }
    };


    /**
     * Keeps the given dict itself as data; getDebriefResponses and getSleepRecordingNotes read
     * from it later, and writeToParcel serialises it whole.
     */
    public Debrief(JsonDict data) {
        this.data = data;
        final JsonDict dict = data;
        List<JsonDict> questionLoad = dict.getDictList("debriefQuestions");
        for (JsonDict jd : questionLoad) {
            final DebriefQuestion question = new DebriefQuestion(jd);
            questions.add(question);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (JSON string, note, start time, end time, recording id, summary id)
        // must match the reads in the private Parcel constructor, or the longs land in the wrong
        // fields.
        StringWriter sw = new StringWriter(1024);
        JsonWriter jw = new JsonWriter(sw);
        try {
            data.writeJson(jw);
            dest.writeString(sw.toString());
            dest.writeString(note);
            dest.writeLong(sleepRecordingStartTime);
            dest.writeLong(sleepRecordingEndTime);
            dest.writeLong(sleepRecordingId);
            dest.writeLong(sleepRecordingsSummaryId);
        } catch (Exception e) {

        }
    }

    public static final Creator<Debrief> CREATOR = new Creator<Debrief>() {
        @Override
        public Debrief createFromParcel(Parcel source) {
            try {
                // Any IOException from parsing the JSON string comes out of here as an
                // AssertionError.
                return new Debrief(source);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public Debrief[] newArray(int size) {
            return new Debrief[size];
        }
    };

    private Debrief(Parcel source) throws IOException {
        // Rebuilds the questions from the JSON string first through the public constructor, then
        // restores the fields in the order writeToParcel wrote them.
        this(JsonDict.readDict(new JsonReader(new StringReader(source.readString()))));
        note = source.readString();
        sleepRecordingStartTime = source.readLong();
        sleepRecordingEndTime = source.readLong();
        sleepRecordingId = source.readLong();
        sleepRecordingsSummaryId = source.readLong();
    }

    public JsonDict getData() {
        return data;
    }

    /**
     * Wraps one question dict; the id, responses, condition and type are read once at
     * construction, while the user's answer is read from and written to the dict on each call.
     */
    public static class DebriefQuestion {

        private final int id;
        private final DebriefCondition condition;
        private final ResponseType responseType;
        private final List<DebriefResponse> responses = new ArrayList<>();
        private final JsonDict data;

        private DebriefQuestion(JsonDict dict) {
            this.data = dict;
            // Falls back to -2 when the key is absent, whereas buildResponses reads the same key
            // with a fallback of -1.
            id = dict.getInt("debriefQuestionId",-2);

            int i=0;
            List<JsonDict> list = dict.getDictList("responses");
            for (JsonDict jd : list) {
                // i counts from 0 in list order, so getIndex gives the response's position among
                // the question's choices, independent of its id.
                final DebriefResponse response = new DebriefResponse(jd,i);
                responses.add(response);
                i++;
            }
            JsonDict cond = dict.getDict("condition");
            condition = cond==null ? ALWAYS_TRUE : new DebriefCondition(cond);
            String rt = dict.getString("responseType",null);
            responseType = ResponseType.parse(rt);
        }

        /**
         * 0 means no answer has been stored.
         */
        public int getUserResponseId() {
            return data.getInt("userResponseId",0);
        }

        /**
         * Linear search by id; returns null when the stored id matches none of the responses, for
         * example 0 on an unanswered question unless some response has id 0.
         */
        public DebriefResponse getSelectedResponse() {
            int responseId = getUserResponseId();
            for (DebriefResponse r : responses) {
                if (r.getId()==responseId) return r;
            }
            return null;
        }

        /**
         * Passing null stores 0, which clears the answer.
         */
        public void setUserResponse(DebriefResponse r) {
            data.put("userResponseId",r==null ? 0 : r.getId());
        }

        public String getQuestionText() {
            return data.getString("question","???");
        }

        public int getId() {
            return id;
        }

        public List<DebriefResponse> getResponses() {
            return responses;
        }

        public DebriefCondition getCondition() {
            return condition;
        }

        public ResponseType getResponseType() {
            return responseType;
        }
    }

   /**
    * Holds when a referenced question's stored answer is one of the listed response ids.
    */
   public static class DebriefCondition {
        final int questionId;
        final int[] responseIds ;

        private DebriefCondition() {
            questionId = 0;
            responseIds = null;
        }

        private DebriefCondition(JsonDict dict) {
            questionId = dict.getInt("debriefQuestionId",-1);

            // JSON numbers come back as doubles, and each is rounded to the nearest int; a missing
            // list yields an empty array that no answer can satisfy.
            List<Double> responses = dict.getDoubleList("responseIds");
            if (responses==null) responses = new ArrayList<>();

            responseIds = new int[responses.size()];
            for (int i=0; i<responses.size(); i++) {
                responseIds[i] = (int) Math.round(responses.get(i));
            }
            // Sorting is required because isSatisfiedBy uses binarySearch; for example [3, 1]
            // becomes [1, 3], and a stored answer of 3 is found at index 1, so the condition
            // holds.
            Arrays.sort(responseIds);
        }

        /**
         * Returns true as soon as any question with the referenced id has its stored answer in
         * responseIds; an unanswered question's 0 matches only if 0 is listed, and no matching
         * question gives false.
         */
        public boolean isSatisfiedBy(List<DebriefQuestion> questions) {
            for (DebriefQuestion q: questions) {
                if (q.getId()==questionId) {
                    final int i = Arrays.binarySearch(responseIds, q.getUserResponseId());
                    if (i>=0) return true;
                }
            }
            return false;
        }
    }

    public static class DebriefResponse {

        private final int id;
        private final int index;
        private final JsonDict data;

        private DebriefResponse(JsonDict dict,int index) {
            data = dict;
            id = dict.getInt("responseId",0);
            this.index = index;
        }

        public String getText() {
            return data.getString("responseText","???");
        }

        public String getShortText() {
            return data.getString("shortText","");
        }

        public String getIcon() {
            return data.getString("responseIcon",null);
        }

        public int getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }
    }

    public void setSleepRecordingId(long id) {
        sleepRecordingId = id;
    }

    public void setSleepRecordingTimes(long startTime, long endTime) {
        sleepRecordingStartTime = startTime;
        sleepRecordingEndTime = endTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSleepRecordingsSummaryId(long id) {
        sleepRecordingsSummaryId = id;
    }

    /**
     * Returns null for a null or empty note, and toJson then stores that null under
     * "sleepRecordingNotes". Ids are added only when positive, and times only when the start is
     * positive and the end later; for example start 1000 with end 900 drops both time keys.
     */
    public JsonDict toNoteJson() {
        if (note==null || note.length()==0) return null;
        JsonDict ret = new JsonDict();
        if (sleepRecordingsSummaryId>0) ret.put("sleepRecordingsSummaryId",sleepRecordingsSummaryId);
        if (sleepRecordingId>0) ret.put("sleepRecordingId",sleepRecordingId);
        if (sleepRecordingStartTime>0 && sleepRecordingEndTime > sleepRecordingStartTime) {
            ret.put("sleepRecordingStartTimeGmtSecs",sleepRecordingStartTime);
            ret.put("sleepRecordingEndTimeGmtSecs",sleepRecordingEndTime);
        }
        ret.put("note",note);
        return ret;
    }

    /**
     * Builds one dict per question whose stored answer matches one of its responses, skipping
     * unanswered questions. The question id comes from the question dict with a -1 fallback, and
     * the recording ids and times follow the same rules as in toNoteJson.
     */
    public List<JsonDict> buildResponses() {
        List<JsonDict> list = new ArrayList<>();
        for (DebriefQuestion q : questions) {
            if (q.getSelectedResponse()!=null) {
                JsonDict dict = new JsonDict()
                        .put("debriefQuestionId",q.data.getInt("debriefQuestionId",-1))
                        .put("userResponseId",q.getSelectedResponse().getId());
                if (sleepRecordingsSummaryId>0) dict.put("sleepRecordingsSummaryId",sleepRecordingsSummaryId);
                if (sleepRecordingId>0) dict.put("sleepRecordingId",sleepRecordingId);
                if (sleepRecordingStartTime>0 && sleepRecordingEndTime > sleepRecordingStartTime) {
                    dict
                     .put("sleepRecordingStartTimeGmtSecs",sleepRecordingStartTime)
                     .put("sleepRecordingEndTimeGmtSecs",sleepRecordingEndTime);
                }
                list.add(dict);
            }
        }
        return list;
    }

    public JsonDict toJson() {
        JsonDict ret = new JsonDict();
        ret.put("debriefResponses",buildResponses());
        ret.put("sleepRecordingNotes",toNoteJson());
        return ret;
    }

    public List<DebriefQuestion> getQuestions() {
        return questions;
    }

    public enum ResponseType {
        undefined,
        yesno,
        multiplechoice,
        slider;

        /**
         * valueOf matches constant names exactly, so "yesno" parses but "YesNo" does not; a null
         * or unknown name gives undefined.
         */
        static ResponseType parse(String str) {
            if (str!=null) {
                try {
                    return ResponseType.valueOf(str);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return undefined;
        }
    }

    public String getNote() {
        return note;
    }

    /**
     * Reads the source dict, not the answers built by buildResponses, and returns null when the
     * key is absent.
     */
    public List<JsonDict> getDebriefResponses() {
        return data!=null && data.containsKey("debriefResponses") ? data.getDictList("debriefResponses") : null;
    }

    public JsonDict getSleepRecordingNotes() {
        return data!=null && data.containsKey("sleepRecordingNotes") ? data.getDict("sleepRecordingNotes") : null;
    }
}
