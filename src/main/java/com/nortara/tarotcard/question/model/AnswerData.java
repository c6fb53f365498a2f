/*
 * Builds one answer record from a JSON object, falling back to defaults for missing fields, and
 * lets it travel between Android components as a Parcelable. The JSON constructor and the Parcel
 * constructor fill the same nine fields. The Parcel constructor must read them in exactly the
 * order writeToParcel writes them. The keyword list is kept whole and only joined into a
 * comma-separated string on request.
 */
package com.nortara.tarotcard.question.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerData implements Parcelable{

    /**
     * Kept as a constant because the direction lookup supplies its own default of 1, unlike the
     * other lookups.
     */
    private static final String DIRECTION_KEY = "direction";

    private int answerId;
    private String answerName;
    private int direction;
    private boolean isReply;
    private String generalDesc;
    private List<String> keywords;
    private String image;
    private String result;
    private String shareUrl;

    /**
     * Every scalar field is read with an opt call, so a missing or mistyped key gives a default
     * value instead of throwing; only the keywords step can fail.
     */
    public AnswerData(JSONObject jsonObject) {
        answerId = jsonObject.optInt("id");
        answerName = jsonObject.optString("name");
        // A record with no direction key counts as direction 1.
        direction = jsonObject.optInt(DIRECTION_KEY, 1);
        // The reply flag arrives as a number, and only exactly 1 means true, so 0, 2 or a missing
        // key all give false.
        isReply = jsonObject.optInt("reply", 0) == 1;
        generalDesc = jsonObject.optString("general_desc");
        // Created before the try so keywords is never null, even when the array below is missing.
        keywords = new ArrayList<>();
        try {
            // getJSONArray throws when the key is absent or not an array; the catch then leaves
            // the list empty, or holding the entries added before a failing element.
            JSONArray keywordArray = jsonObject.getJSONArray("keywords");
            for (int i = 0; i < keywordArray.length(); ++i) {
                keywords.add(keywordArray.getString(i));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        image = jsonObject.optString("image");
        result = jsonObject.optString("result");
        shareUrl = jsonObject.optString("share_url");
    }

    /**
     * Fields are read in the same order writeToParcel writes them, so a change to one method must
     * be matched in the other or every later field shifts.
     */
    protected AnswerData(Parcel in) {
        answerId = in.readInt();
        answerName = in.readString();
        direction = in.readInt();
        // The boolean travels as a single byte, 1 for true and 0 for false.
        isReply = in.readByte() != 0;
        generalDesc = in.readString();
        keywords = in.createStringArrayList();
        image = in.readString();
        result = in.readString();
        shareUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(answerId);
        dest.writeString(answerName);
        dest.writeInt(direction);
        dest.writeByte((byte) (isReply ? 1 : 0));
        dest.writeString(generalDesc);
        dest.writeStringList(keywords);
        dest.writeString(image);
        dest.writeString(result);
        dest.writeString(shareUrl);
    }

    /**
     * The Parcelable machinery uses this creator to rebuild single records and arrays of them.
     */
    public static final Creator<AnswerData> CREATOR = new Creator<AnswerData>() {
        @Override
        public AnswerData createFromParcel(Parcel in) {
            return new AnswerData(in);
        }

        @Override
        public AnswerData[] newArray(int size) {
            return new AnswerData[size];
        }
    };

    public int answerId() {
        return answerId;
    }

    public String answerName() {
        return answerName;
    }

    public int direction() {
        return direction;
    }

    public boolean isReply() {
        return isReply;
    }

    public String generalDesc() {
        return generalDesc;
    }

    /**
     * Joins the keywords with commas and no spaces, for example ["love","hope","luck"] gives
     * "love,hope,luck" and a single entry gives just that entry.
     */
    public String getKeywordsText() {
        if (keywords.isEmpty()) {
            // The empty case returns early because the append after the loop would otherwise read
            // index -1.
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The loop stops one short of the end so the last keyword is appended without a trailing
        // comma.
        for (int i = 0; i < keywords.size() - 1; i++) {
            stringBuilder.append(keywords.get(i));
            stringBuilder.append(",");
        }
        stringBuilder.append(keywords.get(keywords.size() - 1));
        return stringBuilder.toString();
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String toString() {
        // The keyword list appears only as its hash code, not its contents.
        return "id = " + answerId + "\n name = " + answerName
                + "\n direction = " + direction
                + "\n reply = " + isReply
                + "\n generalDesc = " + generalDesc
                + "\n result = " + result
                + "\n keywordList = " + keywords.hashCode()
                + "\n shareUrl = " + shareUrl
                + "\n image = " + image;
    }

    /**
     * Returns 0 because the parcel holds only plain values and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
