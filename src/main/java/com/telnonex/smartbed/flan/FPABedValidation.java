/*
 * Carries the outcome of checking a bed's connected sensors and control boxes against its expected
 * layout, with the matching help PDF. It passes between Android components as a Parcelable.
 * Instances are built only from a Parcel through CREATOR, which reads what writeToParcel wrote.
 * RULES is a lookup table mapping a layout plus counts of connected sensors and control boxes to a
 * ValidationResult.
 */
package com.telnonex.smartbed.flan;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnonex.support.Logger;

public class FPABedValidation implements Parcelable {
    final static Logger log      = Logger.forClass( FPABedValidation.class );
    final static Logger debugLog = Logger.forClassWithTag( FPABedValidation.class, "BKC DEBUG" );

    /**
     * One row of RULES: the sensor count, control-box count and layout it matches, and the result
     * to report for that combination.
     */
    private static class ValidationRule {
        final int           sensors;
        final int           controlBoxes;
        final BedLayout     layout;
        final ValidationResult result;

        public ValidationRule(int sensors, int controlBoxes, BedLayout layout, ValidationResult result) {
            this.sensors      = sensors;
            this.controlBoxes = controlBoxes;
            this.layout       = layout;
            this.result       = result;
        }
    }

    /**
     * RULES has rows only for TwinLong, QueenOrFullOrKD, SynchdKing and SplitKing; Invalid and the
     * two Incomplete values appear in no row.
     */
    private enum BedLayout {
        Invalid,
        TwinLong,
        QueenOrFullOrKD,
        SynchdKing,
        SplitKing,

        IncompleteMaybeTLOrKing,
        IncompleteMaybeSplitOrSyncd

    }

    public enum ValidationResult {
        Undefined,
        Success,
        NotConnected,
        InvalidBarcode,

        AmbiguousKingOrTwinLong,
        AmbiguousKing,
        
        ZeroOfOneSensorsConnected,
        ZeroOfTwoSensorsConnected,
        WrongProcessorOrZeroOfTwoSensors,
        OneOfTwoSensorsConnected,

        SensorPluggedIntoWrongPort,
        ZeroOfOneControlBoxesConnected,
        ZeroOfTwoControlBoxesConnected,
        OneOfTwoControlBoxesConnected

    }

    /**
     * Each constant names a PDF in the app's help asset folder. getPath turns that name into the
     * asset URL form Android uses for files packaged with the app.
     */
    public enum HelpFile {
        SERTA_TWIN("SERTA_Twin.pdf"),
        SERTA_QUEEN("SERTA_Queen_HorizontalKing.pdf"),
        SERTA_KING("SERTA_King.pdf"),
        BR_TWIN("Beautyrest_Twin.pdf"),
        BR_QUEEN("Beautyrest_Queen.pdf"),
        BR_KING("Beautyrest_King.pdf");

        public final String pdfName;

        HelpFile(String pdfName) {
            this.pdfName = pdfName;
        }

        public String getPath() {
            return "file:///android_asset/help/" + pdfName;
        }
    }

    public final ValidationResult   result;
    /**
     * May be null: writeToParcel writes a null string for it, and the constructor maps that back
     * to null.
     */
    public final HelpFile           model;
    public final boolean            firstSensorConnected;
    public final boolean            secondSensorConnected;
    public final boolean            firstControlBoxConnected;
    public final boolean            secondControlBoxConnected;
    public final int                count;


    /**
     * Reads fields in the order writeToParcel writes them. valueOf throws on a null or unknown
     * name, so renaming a ValidationResult or HelpFile constant breaks parcels written under the
     * old name.
     */
    private FPABedValidation(final Parcel in) {
        result   = FPABedValidation.ValidationResult.valueOf(in.readString());
        String bedInName = in.readString();
        model    = (bedInName == null)
                        ? null
                        : HelpFile.valueOf( bedInName );

        // Booleans travel as ints; any nonzero value reads as true, matching the 1 or 0 written by
        // writeToParcel.
        firstSensorConnected        = in.readInt() != 0;
        secondSensorConnected       = in.readInt() != 0;
        firstControlBoxConnected    = in.readInt() != 0;
        secondControlBoxConnected   = in.readInt() != 0;

        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // result is written by name, so it must be non-null when parcelling or name() throws.
        out.writeString( result.name() );
        out.writeString( (model == null) ? null : model.name() );

        out.writeInt( firstSensorConnected ? 1 : 0 );
        out.writeInt( secondSensorConnected ? 1 : 0 );
        out.writeInt( firstControlBoxConnected ? 1 : 0 );
        out.writeInt( secondControlBoxConnected ? 1 : 0 );

        out.writeInt( count );
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<FPABedValidation> CREATOR = new Parcelable.Creator<FPABedValidation>() {
        @Override
        public FPABedValidation createFromParcel(Parcel in) {
            return new FPABedValidation( in );
        }

        @Override
        public FPABedValidation[] newArray(int size) {
            return new FPABedValidation[size];
        }
    };

    /**
     * Rows are grouped by layout and keyed by connected sensor and control-box counts. The same
     * counts can mean different results per layout: 2 sensors and 1 box is Success for
     * QueenOrFullOrKD and SynchdKing but OneOfTwoControlBoxesConnected for SplitKing. Combinations
     * with no row have no result defined here, such as TwinLong with 0 sensors and 1 box, or any
     * count above 2.
     */
    private static final ValidationRule[] RULES = new ValidationRule[] {
        new ValidationRule( 0, 0, BedLayout.TwinLong,  ValidationResult.ZeroOfOneSensorsConnected ),
        new ValidationRule( 1, 0, BedLayout.TwinLong,  ValidationResult.ZeroOfOneControlBoxesConnected ),
        new ValidationRule( 1, 1, BedLayout.TwinLong,  ValidationResult.Success ),

        new ValidationRule( 0, 0, BedLayout.QueenOrFullOrKD,  ValidationResult.ZeroOfTwoSensorsConnected ),
        new ValidationRule( 1, 0, BedLayout.QueenOrFullOrKD,  ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 1, 1, BedLayout.QueenOrFullOrKD,  ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 2, 0, BedLayout.QueenOrFullOrKD,  ValidationResult.ZeroOfOneControlBoxesConnected ),
        new ValidationRule( 2, 1, BedLayout.QueenOrFullOrKD,  ValidationResult.Success ),

        new ValidationRule( 0, 0, BedLayout.SynchdKing,       ValidationResult.WrongProcessorOrZeroOfTwoSensors ),
        new ValidationRule( 1, 0, BedLayout.SynchdKing,       ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 1, 1, BedLayout.SynchdKing,       ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 1, 2, BedLayout.SynchdKing,       ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 2, 0, BedLayout.SynchdKing,       ValidationResult.ZeroOfOneControlBoxesConnected ),
        new ValidationRule( 2, 1, BedLayout.SynchdKing,       ValidationResult.Success ),
        new ValidationRule( 2, 2, BedLayout.SynchdKing,       ValidationResult.Success ),

        new ValidationRule( 0, 0, BedLayout.SplitKing,        ValidationResult.WrongProcessorOrZeroOfTwoSensors ),
        new ValidationRule( 1, 0, BedLayout.SplitKing,        ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 1, 1, BedLayout.SplitKing,        ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 1, 2, BedLayout.SplitKing,        ValidationResult.OneOfTwoSensorsConnected ),
        new ValidationRule( 2, 0, BedLayout.SplitKing,        ValidationResult.ZeroOfTwoControlBoxesConnected ),
        new ValidationRule( 2, 1, BedLayout.SplitKing,        ValidationResult.OneOfTwoControlBoxesConnected ),
        new ValidationRule( 2, 2, BedLayout.SplitKing,        ValidationResult.Success )

    };

}
