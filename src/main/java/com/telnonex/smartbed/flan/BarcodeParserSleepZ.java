/*
 * Parses a comma-separated SleepZ barcode into immutable fields, slicing the third field at fixed
 * offsets into prefix, date code, part serial and MAC address. From text, an instance is built
 * only by parse. The Parcel constructor and CREATOR rebuild one from what writeToParcel wrote.
 * toDict feeds both the JSON export and toString, and getMacSuffixLabel formats the MAC tail for
 * display.
 */
package com.telnonex.smartbed.flan;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

import java.security.InvalidParameterException;

public class BarcodeParserSleepZ implements Parcelable, JsonDict.DictConvertible {

    public final String skuModel;
    public final String skuPartNo;
    public final String skuSerial;
    public final String prefix;
    public final String dateCode;
    public final String skuPartSerialNo;
    public final String macAddress;
    public final int    skuProductId;
    /** The scanned text as it was handed to parse, kept so screens can pass it on (e.g. to registration). */
    public final String barcode;

    /**
     * Any failure inside is rethrown as one InvalidParameterException that quotes the input: a
     * wrong part count, a third part shorter than 11 characters, a non-numeric fourth part or a
     * null input. String.split drops trailing empty strings, so "a,b,c," counts as three parts.
     */
    public static BarcodeParserSleepZ parse(String input) {
        final String barcode = input;
        try {
            String[] parts = input.split( "[,]" );
            if (parts.length != 3 && parts.length != 4) {
                throw new InvalidParameterException( "Expected 3 or 4 comma separated parts" );
            }

            // Fixed offsets into the third part: for AABBBBCCCCCDDDDDDDDDDDD this gives prefix AA,
            // date code BBBB, part serial CCCCC and MAC DDDDDDDDDDDD. The MAC length is not
            // checked here, so the MAC is whatever follows index 11.
            String prefix       = parts[2].substring( 0, 2 );
            String dateCode     = parts[2].substring( 2, 6 );
            String skuPartS     = parts[2].substring( 6, 11 );
            String macAddress   = parts[2].substring( 11 );
            // Stays 0 when the barcode has only three parts.
            int    productId    = 0;

            //  Optional fourth part is the product id, with leading zeros stripped
            if (parts.length == 4) {
                String pidStr = parts[3];
                // Keeps at least one character, so "007" becomes "7" and "000" becomes "0" rather
                // than an empty string, which parseInt would reject.
                while (pidStr.length() > 1 && pidStr.startsWith( "0" )) {
                    pidStr = pidStr.substring( 1 );
                }
                productId = Integer.parseInt( pidStr );
            }

            // skuSerial receives the whole third part, while its pieces go to the four split-out
            // fields.
            return new BarcodeParserSleepZ(
                    parts[0],
                    parts[1],
                    parts[2],
                    prefix,
                    dateCode,
                    skuPartS,
                    macAddress,
                    productId,
                    barcode
                    );
        } catch (Exception ex) {
            throw new InvalidParameterException( "Invalid SleepZ Barcode '" + input + "' Error:" + ex.getMessage() );
        }
    }

    private BarcodeParserSleepZ(String skuModel, String skuPartNo, String skuSerial, String prefix, String dateCode, String skuPartSerialNo, String macAddress, int skuProductId, String barcode) {
        this.skuModel = skuModel;
        this.skuPartNo = skuPartNo;
        this.skuSerial = skuSerial;
        this.prefix = prefix;
        this.dateCode = dateCode;
        this.skuPartSerialNo = skuPartSerialNo;
        this.macAddress = macAddress;
        this.skuProductId = skuProductId;
        this.barcode = barcode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString( skuModel );
        out.writeString( skuPartNo );
        out.writeString( skuSerial );
        out.writeString( prefix );
        out.writeString( dateCode );
        out.writeString( skuPartSerialNo );
        out.writeString( macAddress );
        out.writeInt( skuProductId );
        out.writeString( barcode );
    }

    public static final Parcelable.Creator<BarcodeParserSleepZ> CREATOR = new Parcelable.Creator<BarcodeParserSleepZ>() {
        @Override
        public BarcodeParserSleepZ createFromParcel(Parcel in) {
            return new BarcodeParserSleepZ( in );
        }

        @Override
        public BarcodeParserSleepZ[] newArray(int size) {
            return new BarcodeParserSleepZ[size];
        }
    };

    /**
     * Reads the values in the exact order writeToParcel writes them, because Parcel values carry
     * no names. Adding a field means changing both methods in step.
     */
    public BarcodeParserSleepZ(final Parcel in) {
        skuModel        = in.readString();
        skuPartNo       = in.readString();
        skuSerial       = in.readString();
        prefix          = in.readString();
        dateCode        = in.readString();
        skuPartSerialNo = in.readString();
        macAddress      = in.readString();
        skuProductId    = in.readInt();
        barcode = in.readString();
    }

    @Override
    public final String toString() {
        // Falls back to Object's default text if toDict throws, so building the dict cannot make
        // toString throw.
        try {
            return toDict().toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }

    /**
     * Takes the last four MAC characters as two uppercase pairs, so 001122aabbcc gives BB-CC. A
     * MAC shorter than four characters gets the fixed placeholder XX-YY.
     */
    public String getMacSuffixLabel() {
        int length = macAddress.length();
        if (length > 3) {
            String suffix = macAddress.substring( length-4 );
            return suffix.substring( 0, 2 ).toUpperCase() + "-" + suffix.substring( 2 ).toUpperCase();
        }
        return "XX-YY";
    }

    @Override
    public JsonDict toDict() {
        final JsonDict   out = new JsonDict();

        out.put( "skuModel",        (Object) skuModel );
        out.put( "skuPartNo",       (Object) skuPartNo );
        out.put( "skuSerial",       (Object) skuSerial );
        out.put( "skuProductId",    (Object) Integer.valueOf( skuProductId ) );

        out.put( "prefix",          (Object) prefix );
        out.put( "dateCode",        (Object) dateCode );
        out.put( "skuPartSerialNo", (Object) skuPartSerialNo );
        out.put( "macAddress",      (Object) macAddress );

        return out;
    }

}
