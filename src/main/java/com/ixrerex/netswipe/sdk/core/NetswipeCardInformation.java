/*
 * Holds a scanned card's number, expiry month and expiry year, plus an options value, and carries
 * them between Android components as a Parcelable. The getters hand out the live builders, so a
 * caller reads or edits them in place, while the setters replace their contents through copy().
 * writeToParcel and CREATOR move the same four values in the same fixed order, and that order must
 * stay matched on both sides.
 */
package com.ixrerex.netswipe.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The card data read from a scan. Each part is a StringBuilder of its own, empty when not set; the
 * setters copy, so the caller may clear what it passed in.
 */
public class NetswipeCardInformation implements Parcelable {

    /**
     * Set only by the constructor, and otherwise only written to and read back from the parcel.
     */
    private final int options;
    private final StringBuilder cardNumber = new StringBuilder();
    private final StringBuilder expiryDateMonth = new StringBuilder();
    private final StringBuilder expiryDateYear = new StringBuilder();

    public NetswipeCardInformation(int options) {
        this.options = options;
    }

    /**
     * Returns the stored builder itself, so a caller's edits show up in this object and in any
     * later parcel.
     */
    public StringBuilder getCardNumber() {
        return cardNumber;
    }

    public StringBuilder getExpiryDateMonth() {
        return expiryDateMonth;
    }

    public StringBuilder getExpiryDateYear() {
        return expiryDateYear;
    }

    public void setCardNumber(CharSequence value) {
        copy(value, cardNumber);
    }

    public void setExpiryDateMonth(CharSequence value) {
        copy(value, expiryDateMonth);
    }

    public void setExpiryDateYear(CharSequence value) {
        copy(value, expiryDateYear);
    }

    /**
     * Emptying first makes a new value replace the old one rather than append to it: "4111" set to
     * "12" gives "12". A null value leaves the part empty.
     */
    private static void copy(CharSequence value, StringBuilder to) {
        to.setLength(0);
        if (value != null)
            to.append(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Options, number, month, year: createFromParcel reads them back in exactly this order.
        out.writeInt(options);
        out.writeString(cardNumber.toString());
        out.writeString(expiryDateMonth.toString());
        out.writeString(expiryDateYear.toString());
    }

    public static final Creator<NetswipeCardInformation> CREATOR = new Creator<NetswipeCardInformation>() {
        @Override
        public NetswipeCardInformation createFromParcel(Parcel in) {
            // A null string read from the parcel leaves that part empty, because copy skips null.
            NetswipeCardInformation information = new NetswipeCardInformation(in.readInt());
            information.setCardNumber(in.readString());
            information.setExpiryDateMonth(in.readString());
            information.setExpiryDateYear(in.readString());
            return information;
        }

        @Override
        public NetswipeCardInformation[] newArray(int size) {
            return new NetswipeCardInformation[size];
        }
    };
}
