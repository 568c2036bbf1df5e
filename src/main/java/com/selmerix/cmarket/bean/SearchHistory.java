/*
 * Wraps one search-history text that can travel both as Serializable and as Parcelable.
 * writeToParcel writes the single string, the protected constructor reads it back in the same
 * order, and CREATOR uses that constructor to rebuild instances. Equality and hashing go by the
 * text alone, so hash-based collections treat entries with the same text as duplicates.
 */
package com.selmerix.cmarket.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SearchHistory implements Serializable, Parcelable {

    private static final long serialVersionUID = 2L;

    private String messages;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SearchHistory && messages.equals(((SearchHistory) obj).getMessages());
    }

    @Override
    public int hashCode() {
        // Null text hashes to 0.
        return messages == null ? 0 : messages.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.messages);
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public SearchHistory() {
    }

    protected SearchHistory(Parcel in) {
        this.messages = in.readString();
    }

    public static final Parcelable.Creator<SearchHistory> CREATOR = new Parcelable.Creator<SearchHistory>() {
        @Override
        public SearchHistory createFromParcel(Parcel source) {
            return new SearchHistory(source);
        }

        @Override
        public SearchHistory[] newArray(int size) {
            return new SearchHistory[size];
        }
    };
}
