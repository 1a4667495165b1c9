/*
 * Holds a list of survey questions, each wrapping its own JsonDict from the source's
 * "surveyQuestions" list and storing a boolean answer in that dict. toJsonList reduces every
 * question to its id and answer for upload. For parceling, each Question writes its dict as a
 * Parcelable, and the whole list goes through writeValue, which the Parcel constructor reads back
 * using Question's class loader.
 */
package com.telnonex.actrack;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

import java.util.ArrayList;
import java.util.List;

public class Survey implements Parcelable {


    private final List<Question> questions;

    public static class Question implements Parcelable {
        private final JsonDict data;


        private Question(final JsonDict data) {
            this.data = data;
        }

        protected Question(Parcel in) {
            data = in.readParcelable(JsonDict.class.getClassLoader());
        }

        public String getQuestionText() {
            return data.getString("question", "???");
        }

        private int getSurveyQuestionId() {
            return data.getInt("surveyQuestionId",-1);
        }

        /**
         * Unanswered questions read as false, so toJsonList reports them the same way as a false
         * answer.
         */
        public boolean getUserResponse() {
            return data.getBoolean("userResponse",false);
        }

        public void setUserResponse(boolean response) {
            data.put("userResponse",response);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(data, flags);
        }

        public static final Creator<Question> CREATOR = new Creator<Question>() {
            @Override
            public Question createFromParcel(Parcel in) {
                return new Question(in);
            }

            @Override
            public Question[] newArray(int size) {
                return new Question[size];
            }
        };
    }

    public Survey(JsonDict data) {
        questions = new ArrayList<>();
        for (JsonDict dict : data.getDictList("surveyQuestions")) {
            questions.add(new Question(dict));
        }

    }

    protected Survey(Parcel in) {
        // readValue returns a list whose Question elements are rebuilt through Question.CREATOR,
        // found via Question's class loader; the cast to List<Question> is unchecked.
        questions = (List<Question>) in.readValue(Question.class.getClassLoader());
    }

    public List<JsonDict> toJsonList() {
        List<JsonDict> result = new ArrayList<>();
        for (Question r : questions) {
            // A question whose dict lacks "surveyQuestionId" is sent with -1.
            result.add(new JsonDict().put("surveyQuestionId",r.getSurveyQuestionId()).put("userResponse",r.getUserResponse()));
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(questions);
    }

    public static final Creator<Survey> CREATOR = new Creator<Survey>() {
        @Override
        public Survey createFromParcel(Parcel in) {
            return new Survey(in);
        }

        @Override
        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };

    public List<Question> getQuestions() {
        return questions;
    }

}
