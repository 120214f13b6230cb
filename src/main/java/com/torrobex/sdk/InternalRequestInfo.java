/*
 * Carries the parameters of one ad request and moves them between three forms. A request is built
 * from a placement, an optional tag list and a RequestInfo whose targeting tags are merged into
 * that list. parse() and toJson() convert a subset of the fields to and from JSON using matching
 * keys. The Parcel constructor and writeToParcel copy every field except streamHelperRequestInfo
 * in one fixed order. generateGroupName packs the placement group name and the encoded tags into
 * one string, which retrievePlacementGroupName and retrieveAudienceTags split apart again.
 */
package com.torrobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalRequestInfo implements android.os.Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public final static Parcelable.Creator<InternalRequestInfo> CREATOR = new Parcelable.Creator<InternalRequestInfo>() {
        @Override
        public com.torrobex.sdk.InternalRequestInfo createFromParcel(Parcel source) {
            return new InternalRequestInfo(source);
        }

        @Override
        public com.torrobex.sdk.InternalRequestInfo[] newArray(int size) {
            return new InternalRequestInfo[size];
        }
    };
    private long addedTime;
    private String appSessionId;
    private long cuePointTime;
    private String fetchName;
    private int fetchType;
    private String groupName;
    private JSONObject localExtra;
    private long lookahead;
    private long now;
    private String placement;
    private String placementGroupName;
    private int preloadCount;
    private int serialNo;
    private StreamHelperRequestInfo streamHelperRequestInfo;
    private List<String> tagList;
    private int unitId;

    protected InternalRequestInfo(Parcel in) {
        super();
        // Only streamHelperRequestInfo, which is not in the parcel, and tagList when a null array
        // was written keep these defaults; the reads below overwrite the rest.
        this.serialNo = -1;
        this.cuePointTime = -1;
        this.placement = null;
        this.appSessionId = null;
        this.placementGroupName = null;
        this.groupName = null;
        this.fetchName = null;
        this.unitId = -1;
        this.streamHelperRequestInfo = null;
        this.tagList = null;
        // Reads follow writeToParcel's order field for field, so a new field has to go in at the
        // same position in both methods.
        this.serialNo = in.readInt();
        this.fetchType = in.readInt();
        this.preloadCount = in.readInt();
        this.now = in.readLong();
        this.lookahead = in.readLong();
        this.addedTime = in.readLong();
        this.cuePointTime = in.readLong();
        this.placement = in.readString();
        this.appSessionId = in.readString();
        this.placementGroupName = in.readString();
        this.groupName = in.readString();
        this.fetchName = in.readString();
        this.unitId = in.readInt();
        String localExtraString = in.readString();
        // writeToParcel stores a null localExtra as "{}", so it comes back as an empty JSONObject
        // rather than null. A string that fails to parse is logged and leaves localExtra null.
        try {
            this.localExtra = new JSONObject(localExtraString);
        } catch (Exception e) {
            Logger.logException(e);
        }
        String[] tagArray = in.createStringArray();
        if (tagArray != null) {
            // Arrays.asList returns a fixed-size list backed by the array, so adding to or
            // removing from an unparceled instance's tag list throws. setTagList replaces it with
            // a resizable copy.
            this.tagList = Arrays.asList(tagArray);
        }
    }

    public InternalRequestInfo(String placement, List<String> modifierList, RequestInfo requestInfo) {
        super();
        this.serialNo = -1;
        this.cuePointTime = -1;
        this.placement = null;
        this.appSessionId = null;
        this.placementGroupName = null;
        this.groupName = null;
        this.fetchName = null;
        this.unitId = -1;
        this.streamHelperRequestInfo = null;
        this.tagList = null;
        this.placement = placement;
        // The list is copied so that the in-place merge in applyRequestInfo never changes the
        // caller's modifierList.
        if (modifierList != null) {
            this.tagList = new ArrayList<String>(modifierList);
        }
        this.applyRequestInfo(requestInfo);
    }

    // URL-encodes the value with ':' in place of '%', or reverses that when decode is set
    static String codec(String value, boolean decode) throws UnsupportedEncodingException {
        if (decode) {
            return URLDecoder.decode(value.replace(":", "%"), "utf-8");
        }
        // Example: "a,b" encodes to "a%2Cb" and then to "a:2Cb", and a literal ':' becomes ":3A",
        // so decoding restores it. Commas, tabs and brackets are always percent-encoded, so an
        // encoded tag cannot break the group name format.
        return URLEncoder.encode(value, "utf-8").replace("%", ":");
    }

    private void applyRequestInfo(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return;
        }
        String placement = requestInfo.getPlacement();
        // The placement from requestInfo wins only when it is non-null. localExtra,
        // streamHelperRequestInfo and cuePointTime below are overwritten whatever requestInfo
        // returns, including null.
        if (placement != null) {
            this.placement = placement;
        }
        this.localExtra = requestInfo.getLocalExtra();
        this.streamHelperRequestInfo = requestInfo.getStreamHelperRequestInfo();
        this.cuePointTime = requestInfo.getCuePointTime();
        List<String> targetingList = CETargeting.buildTargetingList(requestInfo.getTargeting());
        // With no tags yet, the list returned by buildTargetingList is kept as it is, which may be
        // null.
        if (this.tagList == null) {
            this.tagList = targetingList;
            return;
        }
        if (targetingList == null) {
            return;
        }
        // removeAll followed by addAll moves the targeting tags to the end and leaves no earlier
        // copy of them. For example, tags [b, a] with targeting [b, c] become [a, b, c].
        this.tagList.removeAll(targetingList);
        this.tagList.addAll(targetingList);
    }

    public static String generateGroupName(InternalRequestInfo internalRequestInfo) {
        if (internalRequestInfo == null) {
            return null;
        }
        // Without a placement group name there is nothing to key on, so null is returned even when
        // tags exist.
        String placementGroupName = internalRequestInfo.getPlacementGroupName();
        if (placementGroupName == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(placementGroupName);
        List<String> tagList = internalRequestInfo.getTagList();
        if ((tagList != null) && (tagList.size() > 0)) {
            // The result is the name, a tab, then the encoded tags joined by commas inside
            // brackets. For example, "grp" with tags [a, x y] gives "grp\t[a,x+y]"; a null or
            // empty tag list gives just "grp".
            builder.append('\t').append('[');
            Iterator<String> iterator = tagList.iterator();
            while (iterator.hasNext()) {
                try {
                    builder.append(InternalRequestInfo.codec(iterator.next(), false)).append(',');
                } catch (UnsupportedEncodingException e) {
                    Logger.logException(e);
                }
            }
            // Drops the comma after the last tag before the closing bracket.
            builder.setLength(builder.length() - 1);
            builder.append(']');
        }
        return builder.toString();
    }

    public static InternalRequestInfo parse(JSONObject jsonObject) throws JSONException {
        InternalRequestInfo requestInfo = null;
        if (jsonObject == null) {
            return requestInfo;
        }
        // Starts from an empty request: with a null RequestInfo, applyRequestInfo returns at once
        // and only the defaults apply.
        requestInfo = new InternalRequestInfo(null, null, null);
        // Absent keys keep the constructor defaults. A present value that cannot be converted
        // makes its get call throw JSONException.
        if (jsonObject.has("placement")) {
            requestInfo.setPlacement(jsonObject.getString("placement"));
        }
        if (jsonObject.has("placement_group")) {
            requestInfo.setPlacementGroupName(jsonObject.getString("placement_group"));
        }
        if (jsonObject.has("group")) {
            requestInfo.setGroupName(jsonObject.getString("group"));
        }
        if (jsonObject.has("local_extra")) {
            requestInfo.setLocalExtra(jsonObject.getJSONObject("local_extra"));
        }
        if (jsonObject.has("audience_tags")) {
            JSONArray tagsArray = jsonObject.getJSONArray("audience_tags");
            // An empty audience_tags array leaves tagList null rather than an empty list.
            if (tagsArray.length() > 0) {
                List<String> tagList = new ArrayList<String>();
                int i = 0;
                while (i < tagsArray.length()) {
                    tagList.add(tagsArray.getString(i));
                    ++i;
                }
                requestInfo.setTagList(tagList);
            }
        }
        if (jsonObject.has("preload_count")) {
            requestInfo.setPreloadCount(jsonObject.getInt("preload_count"));
        }
        if (jsonObject.has("fetch_type")) {
            requestInfo.setFetchType(jsonObject.getInt("fetch_type"));
        }
        if (jsonObject.has("now")) {
            requestInfo.setNow(jsonObject.getLong("now"));
        }
        if (jsonObject.has("look_ahead")) {
            requestInfo.setLookahead(jsonObject.getLong("look_ahead"));
        }
        if (jsonObject.has("unit_id")) {
            requestInfo.setUnitId(jsonObject.getInt("unit_id"));
        }
        // serialNo, addedTime, cuePointTime, appSessionId and fetchName are not read, just as
        // toJson does not write them, so they keep their defaults.
        return requestInfo;
    }

    /**
     * Reads back what generateGroupName built. The part after the first tab has its brackets
     * stripped, is split on commas, and each tag is decoded. Returns null when there is no tab, when
     * the bracketed part is 2 chars or fewer, or when decoding fails.
     */
    public static List<String> retrieveAudienceTags(String groupName) {
        List<String> tagList = null;
        if (groupName == null) {
            return tagList;
        }
        // For example, "grp\t[a,x+y]" yields [a, x y], since URLDecoder turns '+' into a space;
        // "grp\t[]" yields null.
        String[] splitValues = groupName.split("\t");
        if (splitValues.length > 1) {
            tagList = null;
            try {
                String encodedValue = splitValues[1];
                if (encodedValue.length() <= 2) {
                    return tagList;
                }
                // Removes the first and last characters without checking that they are brackets.
                encodedValue = encodedValue.substring(1, encodedValue.length() - 1);
                tagList = new ArrayList<String>();
                // String.split drops trailing empty strings, so a trailing comma adds no empty
                // tag.
                String[] audienceTags = encodedValue.split(",");
                int length = audienceTags.length;
                int i = 0;
                while (i < length) {
                    tagList.add(InternalRequestInfo.codec(audienceTags[i], true));
                    ++i;
                }
            } catch (Exception e) {
                Logger.logException(e);
                tagList = null;
            }
        }
        return tagList;
    }

    public static String retrievePlacementGroupName(String groupName) {
        if (groupName == null) {
            return null;
        }
        // Returns the text before the first tab, or the whole string when there is no tab;
        // "grp\t[a]" gives "grp".
        return groupName.split("\t")[0];
    }

    public int describeContents() {
        return 0;
    }

    public long getAddedTime() {
        return this.addedTime;
    }

    public String getAppSessionId() {
        return this.appSessionId;
    }

    public long getCuePointTime() {
        return this.cuePointTime;
    }

    public String getFetchName() {
        return this.fetchName;
    }

    public int getFetchType() {
        return this.fetchType;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public JSONObject getLocalExtra() {
        return this.localExtra;
    }

    public long getLookahead() {
        return this.lookahead;
    }

    public long getNow() {
        return this.now;
    }

    public String getPlacement() {
        return this.placement;
    }

    public String getPlacementGroupName() {
        return this.placementGroupName;
    }

    public int getPreloadCount() {
        return this.preloadCount;
    }

    public int getSerialNo() {
        return this.serialNo;
    }

    public StreamHelperRequestInfo getStreamHelperRequestInfo() {
        return this.streamHelperRequestInfo;
    }

    public List<String> getTagList() {
        return this.tagList;
    }

    public int getUnitId() {
        return this.unitId;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setAppSessionId(String appSessionId) {
        this.appSessionId = appSessionId;
    }

    public void setCuePointTime(long cuePointTime) {
        this.cuePointTime = cuePointTime;
    }

    public void setFetchName(String fetchName) {
        this.fetchName = fetchName;
    }

    public void setFetchType(int fetchType) {
        this.fetchType = fetchType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLocalExtra(JSONObject localExtra) {
        this.localExtra = localExtra;
    }

    public void setLookahead(long lookahead) {
        this.lookahead = lookahead;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlacementGroupName(String placementGroupName) {
        this.placementGroupName = placementGroupName;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public void setStreamHelperRequestInfo(StreamHelperRequestInfo streamHelperRequestInfo) {
        this.streamHelperRequestInfo = streamHelperRequestInfo;
    }

    public void setTagList(List<String> tagList) {
        if (tagList == null) {
            this.tagList = null;
            return;
        }
        // Stores a resizable copy, so later changes to the caller's list do not reach this object,
        // even when the caller passed a fixed-size list.
        this.tagList = new ArrayList<String>(tagList);
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Null strings, a null localExtra and a null tagList are left out. The numeric fields are
        // always written, including unset values such as unitId -1.
        if (this.placement != null) {
            jsonObject.put("placement", this.placement);
        }
        if (this.placementGroupName != null) {
            jsonObject.put("placement_group", this.placementGroupName);
        }
        if (this.groupName != null) {
            jsonObject.put("group", this.groupName);
        }
        if (this.localExtra != null) {
            jsonObject.put("local_extra", this.localExtra);
        }
        if (this.tagList != null) {
            // A non-null but empty tagList is written as an empty array, which parse reads back as
            // a null tagList.
            jsonObject.put("audience_tags", new JSONArray(this.tagList));
        }
        jsonObject.put("preload_count", this.preloadCount);
        jsonObject.put("fetch_type", this.fetchType);
        jsonObject.put("now", this.now);
        jsonObject.put("look_ahead", this.lookahead);
        jsonObject.put("unit_id", this.unitId);
        return jsonObject;
    }

    @Override
    public String toString() {
        // tagList, unitId and streamHelperRequestInfo are not included; a null localExtra prints
        // as {}.
        StringBuilder sb = new StringBuilder("internal request info:");
        sb.append("serialNo[").append(this.serialNo).append(']');
        sb.append("fetchType[").append(this.fetchType).append(']');
        sb.append("preloadCount[").append(this.preloadCount).append(']');
        sb.append("now[").append(this.now).append(']');
        sb.append("lookahead[").append(this.lookahead).append(']');
        sb.append("addedTime[").append(this.addedTime).append(']');
        sb.append("cuePointTime[").append(this.cuePointTime).append(']');
        sb.append("placement[").append(this.placement).append(']');
        sb.append("appSessionId[").append(this.appSessionId).append(']');
        sb.append("pmtGroupName[").append(this.placementGroupName).append(']');
        sb.append("groupName[").append(this.groupName).append(']');
        sb.append("fetchName[").append(this.fetchName).append(']');
        sb.append("localExtra[").append(this.localExtra != null ? this.localExtra.toString() : "{}").append(']');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // streamHelperRequestInfo is never written, so an unparceled copy always has it null.
        dest.writeInt(this.serialNo);
        dest.writeInt(this.fetchType);
        dest.writeInt(this.preloadCount);
        dest.writeLong(this.now);
        dest.writeLong(this.lookahead);
        dest.writeLong(this.addedTime);
        dest.writeLong(this.cuePointTime);
        dest.writeString(this.placement);
        dest.writeString(this.appSessionId);
        dest.writeString(this.placementGroupName);
        dest.writeString(this.groupName);
        dest.writeString(this.fetchName);
        dest.writeInt(this.unitId);
        dest.writeString(this.localExtra != null ? this.localExtra.toString() : "{}");
        // A null tagList is written as a null array, which createStringArray reads back as null.
        dest.writeStringArray(this.tagList != null ? this.tagList.toArray(new String[this.tagList.size()]) : null);
    }
}
