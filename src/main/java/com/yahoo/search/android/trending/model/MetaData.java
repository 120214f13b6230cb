package com.yahoo.search.android.trending.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging information for a result set, parcelable so it can travel in a Bundle or Intent. The
 * constructor does not check that first, last, count and total agree.
 */
public class MetaData implements Parcelable {
    private int mFirst;
    private int mLast;
    private int mCount;
    private int mTotal;
    private String mErr;
    private String mPartnerStatus;

    public MetaData(int first, int last, int count, int total, String err, String partnerStatus) {
        mFirst = first;
        mLast = last;
        mCount = count;
        mTotal = total;
        mErr = err;
        mPartnerStatus = partnerStatus;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: first, last, count,
     * total, err, partner status. Adding a field means changing both methods together.
     */
    private MetaData(Parcel parcel) {
        mFirst = parcel.readInt();
        mLast = parcel.readInt();
        mCount = parcel.readInt();
        mTotal = parcel.readInt();
        mErr = parcel.readString();
        mPartnerStatus = parcel.readString();
    }

    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
        public MetaData createFromParcel(Parcel in) {
            return new MetaData(in);
        }

        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents flag is reported.
        return 0;
    }

    /**
     * Retrieves the 'count' parameter of Metadata object.
     *
     * @return count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Retrieves the 'err' parameter of Metadata object.
     *
     * @return err
     */
    public String getErr() {
        return mErr;
    }

    /**
     * Retrieves the 'first' parameter of Metadata object.
     *
     * @return first
     */
    public int getFirst() {
        return mFirst;
    }

    /**
     * Retrieves the 'last' parameter of Metadata object.
     *
     * @return last
     */
    public int getLast() {
        return mLast;
    }

    public String getPartnerStatus() {
        return mPartnerStatus;
    }

    /**
     * Retrieves the 'total' parameter of Metadata object.
     *
     * @return total
     */
    public int getTotal() {
        return mTotal;
    }

    /**
     * Set the count parameter of MetaData object
     *
     */
    public void setCount(int count) {
        mCount = count;
    }

    public void setErr(String err) {
        mErr = err;
    }

    public void setFirst(int first) {
        mFirst = first;
    }

    public void setLast(int last) {
        mLast = last;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    /**
     * Write order is the wire format read back by the Parcel constructor; keep the two in step.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mFirst);
        out.writeInt(mLast);
        out.writeInt(mCount);
        out.writeInt(mTotal);
        out.writeString(mErr);
        out.writeString(mPartnerStatus);
    }
}
