/*
 * Parses a URL-style TMonitor barcode whose query parameters model, pn and sn carry the model,
 * part number and manufacturing serial. The serial is then sliced at fixed offsets and must leave
 * a 12-character MAC. Results are immutable and round-trip through writeToParcel and the Parcel
 * constructor. They export through toDict, which toString also uses, and skuProductId is 0 for
 * every value built by parse.
 */
package com.telnonex.smartbed.flan;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.JsonDict;

import java.security.InvalidParameterException;

public class BarcodeParserTMonitor implements Parcelable, JsonDict.DictConvertible {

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

    public static BarcodeParserTMonitor parse(String input) {
        // Captured before input is rewritten below, so barcode keeps the text exactly as scanned
        // while the final error message quotes the rewritten form.
        final String barcode = input;
        try {
            // Any '?' after the first is turned into '&' so the later split on '?' yields exactly
            // two pieces. For example, x?model=M?pn=P&sn=S becomes x?model=M&pn=P&sn=S.
            int tokenPos = input.indexOf( '?' );
            if (tokenPos != -1) {
                try {
                    String tail = input.substring( tokenPos + 1 );
                    tail = tail.replace( '?', '&' );

                    String temp = input.substring( 0, tokenPos + 1 );
                    input = temp + tail;

                } catch (IndexOutOfBoundsException ex) {
                    throw new InvalidParameterException( "Expected a URL with parameters - fixup" );
                }
            }

            // Input with no '?' gives one part and is rejected. So does input with nothing after
            // the '?', because split drops the trailing empty piece.
            String[] parts = input.split( "[?]" );
            if (parts.length != 2) {
                throw new InvalidParameterException( "Expected a URL with parameters" );
            }

            parts = parts[1].split( "[&]" );
            int count = parts.length;
            //  Iterate the URL parameters looking for meaningful tokens...

            String modelStr = "";
            String partNoStr = "";
            String mnfSerialStr = "";

            // Tokens are matched by prefix, so a later duplicate overwrites an earlier one and
            // unknown keys are ignored. A missing sn leaves mnfSerialStr empty, which makes the
            // substring calls below throw.
            for (int loop = 0; loop < count; loop++) {
                String token = parts[loop];

                if (token.startsWith( "model" )) {
                    modelStr = extractParam( token, "model=" );
                }
                else if (token.startsWith( "pn" )) {
                    partNoStr = extractParam( token, "pn=" );
                }
                else if (token.startsWith( "sn" )) {
                    mnfSerialStr = extractParam( token, "sn=" );
                }
            }

            // Needs an sn of exactly 23 characters: 2 prefix, 4 date code, 5 part serial, then a
            // MAC that must be 12 long. An sn of 22 or 24 characters is rejected by the length
            // check.
            String prefix = mnfSerialStr.substring( 0, 2 );
            String dateCode = mnfSerialStr.substring( 2, 6 );
            String skuPartS = mnfSerialStr.substring( 6, 11 );
            String macAddress = mnfSerialStr.substring( 11 );
            if (macAddress.length() != 12) {
                throw new InvalidParameterException( "MAC Address was too short: " + macAddress.length() );
            }

            // skuSerial holds the full sn value, and the product id is fixed at 0 because parse
            // reads none from the URL.
            return new BarcodeParserTMonitor(
                    modelStr,
                    partNoStr,
                    mnfSerialStr,
                    prefix,
                    dateCode,
                    skuPartS,
                    macAddress,
                    0,
                    barcode
            );
        } catch (Exception ex) {
            // Wraps every failure, including the InvalidParameterExceptions thrown above, so
            // callers see a single exception type carrying the input and the cause's message.
            throw new InvalidParameterException( "Invalid SleepZ Barcode '" + input + "' Error:" + ex.getMessage() );
        }
    }

    private BarcodeParserTMonitor(String skuModel, String skuPartNo, String skuSerial, String prefix, String dateCode, String skuPartSerialNo, String macAddress, int skuProductId, String barcode) {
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

    public static final Parcelable.Creator<BarcodeParserTMonitor> CREATOR = new Parcelable.Creator<BarcodeParserTMonitor>() {
        @Override
        public BarcodeParserTMonitor createFromParcel(Parcel in) {
            return new BarcodeParserTMonitor( in );
        }

        @Override
        public BarcodeParserTMonitor[] newArray(int size) {
            return new BarcodeParserTMonitor[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes; the two must change together.
     */
    public BarcodeParserTMonitor(final Parcel in) {
        skuModel = in.readString();
        skuPartNo = in.readString();
        skuSerial = in.readString();
        prefix = in.readString();
        dateCode = in.readString();
        skuPartSerialNo = in.readString();
        macAddress = in.readString();
        skuProductId = in.readInt();
        barcode = in.readString();
    }


    /**
     * Returns the text after the last occurrence of pattern, trimmed, so token "pn= 12 " gives
     * "12". If pattern is absent, as in "pnx", or ends the token, the result is an empty string
     * rather than an error.
     */
    private static String extractParam(String token, String pattern) {
        int pos = token.lastIndexOf( pattern );
        String value = "";

        if (pos != -1) {
            pos += pattern.length();
            if (pos < token.length()) {
                value = token.substring( pos );
            }
        }

        return value.trim();
    }

    @Override
    public final String toString() {
        try {
            return toDict().toString();
        } catch (Exception ex) {
            return super.toString();
        }
    }

    /**
     * Formats the last four MAC characters as two uppercase pairs. After parse the MAC is 12 long,
     * so the XX-YY placeholder can appear only for a shorter value restored from a parcel.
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
        // Uses the same keys as the SleepZ parser's toDict; the original barcode is left out.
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
