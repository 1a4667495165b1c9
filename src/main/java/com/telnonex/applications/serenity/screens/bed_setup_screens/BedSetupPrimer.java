/*
 * Wizard screen that lists setup tips for the user's bed. It parses the aybInfo argument for
 * foundation size, adjustable base and unsync flags and maps them to a bed type. The bed type
 * selects a string-array resource, and the resulting TypedArray is loaded into a ListAdapter on a
 * RecyclerView and then recycled. Only the close button is handled, and it returns to the previous
 * screen.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.MattressSize;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.widgets.holder.ListAdapter;
import com.telnonex.support.JsonDict;

public class BedSetupPrimer extends ScreenWizardBase {

    public BedSetupPrimer() {
        super(WizardScreen.BED_SETUP_PRIMER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateScreen(inflater, container, AppResources.Layouts.bed_setup_primer);
        RecyclerView bed_primer_recycler = (RecyclerView) v.findViewById(AppResources.Ids.bed_primer_list);
        bed_primer_recycler.setHasFixedSize(true);
        ListAdapter bed_primer_adapter = new ListAdapter(true, AppResources.Layouts.bed_primer_item, this, this);
        TypedArray tips = showLogDialog();
        bed_primer_adapter.loadItems(tips);
        // Recycled right after loadItems, so the adapter has to take what it needs during that
        // call; a recycled TypedArray must not be read again.
        tips.recycle();
        bed_primer_recycler.setAdapter(bed_primer_adapter);
        bed_primer_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }

    // picks the tips for the bed described by the setup arguments
    private TypedArray showLogDialog(){
        // Missing keys fall back to size 0, not adjustable and unsync true.
        JsonDict aybInfo = JsonDict.parse(this.getArguments().getString("aybInfo"));
        int foundationSize = aybInfo.getInt("foundationSize", 0);
        boolean isBedAdjustable = aybInfo.getBoolean("isAdjustableBase", false);
        boolean isAdjustableBaseUnsync = aybInfo.getBoolean("isUnsync", true);
        ScreenFragment.BedType selectedBed = mapBedType(MattressSize.fromCode(foundationSize), isBedAdjustable, isAdjustableBaseUnsync);
        return onTopBarAction(selectedBed);
    }

    /**
     * Each known bed type maps to its own primer array, and any type not listed falls back to the
     * adjustable queen tips. The caller owns the returned array and must recycle it.
     */
    private TypedArray onTopBarAction(ScreenFragment.BedType bedType){
        Resources resources = getResources();
        // A null bed type throws NullPointerException at this switch.
        switch (bedType){
            case FIXED_FULL:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_fixed_full);

            case ADJUSTABLE_FULL:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_full);

            case FIXED_TWIN:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_fixed_twin);

            case ADJUSTABLE_TWIN:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_twin);

            case FIXED_QUEEN:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_fixed_queen);

            case ADJUSTABLE_QUEEN:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_queen);

            case FIXED_KING:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_fixed_king);

            case ADJUSTABLE_KING_1_BASE:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_king_1_base);

            case ADJUSTABLE_KING_2_BASE_SYNC:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_king_2_base_sync);

            case ADJUSTABLE_KING_2_BASE_UNSYNC:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_king_2_base_unsync);

            default:
                return resources.obtainTypedArray(AppResources.ArrayIds.primer_adjustable_queen);
        }
    }

    @Override
    public void onClick(View sender) {
        // Clicks on any other view are ignored, and the base onClick is not called.
        if (sender.getId() == AppResources.Ids.bed_primer_close) {
            goBack();
        }
    }
}
