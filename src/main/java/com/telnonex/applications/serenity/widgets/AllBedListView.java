/*
 * Vertical list of station rows whose click behaviour depends on a ListType: no action, a plain
 * click callback, single selection or multiple selection. setItemViews builds one BedItemView per
 * station, each optionally followed by a divider; onViewAdded makes this view the click listener
 * of every child, and onClick updates checkboxes and reports to the ItemSelectionListener
 * according to the current type. itemViews holds only the rows and is what setListType,
 * clearSelection, onClick and getDevicesSelected walk.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllBedListView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for creating rows and dividers later in setItemViews.
     */
    private Context context;
    /**
     * Rows only, in display order; divider views are children of the layout but are not in this
     * list.
     */
    private List<BedItemView> itemViews = new ArrayList<BedItemView>();

    private ListType listType;
    /**
     * Resource id of the divider drawable; 0 means no divider is added.
     */
    private int dividerResId = 0;


    public enum ListType { DISABLED, ITEM_CLICKABLE, ITEM_SINGLE_SELECT, ITEM_MULTI_SELECT }

    private ItemSelectionListener listener = null;

    public AllBedListView(Context context) {
        super(context);
        init(context, null);
    }

    public AllBedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AllBedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs)  {
        this.context = context;
        // listType starts null, so this first call always takes effect; with no rows and no
        // listener yet it only sets the field.
        setListType(ListType.DISABLED);
        setOrientation(LinearLayout.VERTICAL);

        if(attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, AppResources.Styleables.AllBedListView);
            // Only attributes actually set are visited, so an unset divider leaves dividerResId at
            // 0.
            int n = t.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = t.getIndex(i);

                if(attr == AppResources.Styleables.AllBedListView_divider){
                    dividerResId = t.getResourceId(i, 0);
                }
            }

            t.recycle();
        }
    }

    public void setItemViews(List<Station> stations){

        // Rebuilding starts from empty, so repeated calls replace the rows instead of appending,
        // and the old rows' check state is lost.
        if(getChildCount() != 0) {
            removeAllViews(); // we need to redo this view
            itemViews.clear(); // repopulate
        }

        for (Station station : stations) {
            BedItemView itemView = new BedItemView(context);
            // bind reads listType, so a new row gets the checkbox visibility of the current type.
            itemView.bind(station);
            addView(itemView);
            itemViews.add(itemView);

            // Every row, the last one included, is followed by a divider when one is configured.
            if(dividerResId > 0){
                View divider = new View(context);
                divider.setBackground(context.getResources().getDrawable(dividerResId));
                divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(divider);
            }
        }
    }

    public void setListType(ListType listType) {

        // Setting the same type again does nothing and keeps the current selection.
        if(null == this.listType || this.listType != listType) {

            this.listType = listType;

            // Any change of type unchecks all rows first.
            clearSelection(true);

            for(BedItemView itemView : itemViews) {
                switch (this.listType) {
                    case DISABLED:
                        itemView.checkBox.setVisibility(GONE);
                        itemView.setClickable(false);
                        break;
                    case ITEM_CLICKABLE:
                        itemView.checkBox.setVisibility(GONE);
                        itemView.setClickable(true);
                        break;
                    case ITEM_SINGLE_SELECT:
                        itemView.checkBox.setVisibility(VISIBLE);
                        itemView.setClickable(true);
                        break;
                    case ITEM_MULTI_SELECT:
                        itemView.checkBox.setVisibility(VISIBLE);
                        itemView.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void clearSelection(boolean suppressListener){
        // Unchecks every row; onSelectionCleared then goes to the listener whenever one is set.
        for(BedItemView itemView : itemViews) {
            itemView.checkBox.setChecked(false);
            itemView.checkBox.setChecked(false);
        }

        if(null != listener)
            listener.onSelectionCleared();
    }

    public List<Station> getDevicesSelected(){
        ArrayList<Station> selected = new ArrayList<Station>();

        // Returns a new list, never null: empty for DISABLED and ITEM_CLICKABLE, at most the first
        // checked row for single select, and every checked row in display order for multi select.
        switch (listType) {
            case ITEM_SINGLE_SELECT:
                Iterator<BedItemView> iterator = itemViews.iterator();
                while(iterator.hasNext()){
                    BedItemView itemView = iterator.next();
                    if(itemView.checkBox.isChecked()) {
                        selected.add(itemView.station);
                        break;
                    }
                }
                break;
            case ITEM_MULTI_SELECT:
                for(BedItemView itemView : itemViews) {
                    if(itemView.checkBox.isChecked()) {
                        selected.add(itemView.station);
                    }
                }
                break;
            default: break;
        }
        return selected;
    }

    @Override
    public void onClick(View v) {

        // We are acting only on BedItemViews.
        if(!(v instanceof BedItemView)) return;

        switch(listType){
            case DISABLED:
                break;
            case ITEM_CLICKABLE:
                // With no listener the click is dropped.
                if(null == listener) return;
                listener.onItemClick(((BedItemView) v).station); // us the instance variable
                break;
            case ITEM_SINGLE_SELECT:
                // Walks every row: the clicked one is toggled and every other checked one is
                // unchecked, so at most one stays checked. Example with rows A, B, C and A
                // checked: clicking C calls onItemDeselected(A), then onItemSelected(C); clicking
                // C again unchecks it and calls onItemDeselected(C).
                for(BedItemView itemView : itemViews){
                    // BedItemView does not override equals, so this is identity with the clicked
                    // view.
                    if(itemView.equals(v)){
                        itemView.checkBox.toggle();
                        // The clicked row reports only when its station is non-null.
                        if(null != listener && null != itemView.station){
                            if(itemView.checkBox.isChecked())
                                listener.onItemSelected(itemView.station); // use the instance variable
                            else
                                listener.onItemDeselected(itemView.station); // use the instance variable
                        }
                    } else {
                        if(itemView.checkBox.isChecked()){
                            itemView.checkBox.setChecked(false);
                            if(null != listener)
                                listener.onItemDeselected(itemView.station); // use the instance variable
                        }
                    }
                }
                break;
            case ITEM_MULTI_SELECT:
                // Only the clicked row changes; the others keep their state.
                BedItemView itemView = (BedItemView) v;
                itemView.checkBox.toggle();
                if(null != listener) {
                    if(itemView.checkBox.isChecked())
                        listener.onItemSelected(itemView.station); // use the instance variable
                    else
                        listener.onItemDeselected(itemView.station); // use the instance variable
                }
                break;
            default: break;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Every child, dividers included, gets this listener; setOnClickListener also makes the
        // child clickable, and onClick ignores anything that is not a BedItemView.
        child.setOnClickListener(this);
    }

    public void clearListener(){
        listener = null;
    }

    public void setOnItemClickListener(ItemSelectionListener itemSelectionListener){
        listener = itemSelectionListener;
    }

    /**
     * Callbacks fired from onClick and clearSelection; onItemClick is used only in ITEM_CLICKABLE
     * mode.
     */
    public interface ItemSelectionListener{
        void onItemClick(Station deviceSelected);
        void onItemSelected(Station deviceSelected);
        void onItemDeselected(Station deviceSelected);
        void onSelectionCleared();
    }

    /**
     * One row, inflated from bed_list_item into itself, holding the station it shows.
     */
    private class BedItemView extends LinearLayout {

        View itemView;
        private CheckBox checkBox;
        private TextView nameView;
        private TextView statusView;
        private TextView detailView;

        private Station station = null;

        public BedItemView(Context context) {
            super(context);
            inflateViews(context);
        }

        private void inflateViews (Context context) {

            // With this row as the attached root, the returned view is the row itself, and the
            // lookups below search its new children.
            itemView = inflate(
                    context,
                    AppResources.Layouts.bed_list_item,
                    this);

            nameView = (TextView) itemView.findViewById(AppResources.Ids.bed_name);
            statusView = (TextView) itemView.findViewById(AppResources.Ids.bed_status);
            detailView = (TextView) itemView.findViewById(AppResources.Ids.bed_debug_info);
            checkBox = (CheckBox) itemView.findViewById(AppResources.Ids.bed_checkbox);

            // The checkbox ignores taps itself, so its state changes only through the list's click
            // handling.
            checkBox.setClickable(false);
        }

        private void bind(Station station) {
            this.station = station;

            switch (listType) {
                case ITEM_MULTI_SELECT:
                case ITEM_SINGLE_SELECT:
                    checkBox.setVisibility(View.VISIBLE);
                    break;
                default:
                    checkBox.setVisibility(View.GONE);
                    break;
            }


            // Status text follows isActive.
            if(this.station.isActive()){
                statusView.setText(AppResources.Strings.bed_online);
            } else {
                statusView.setText(AppResources.Strings.bed_offline);
            }
            nameView.setText(this.station.getName());

            // Debug builds show extra lines: the device id, then the MAC if non-blank or else the
            // serial if non-blank, then whether an IP is set and whether the station is active.
            if(AppConfig.DEBUG) {
                detailView.setVisibility(View.VISIBLE);
                String detailString = "DBG: " + this.station.getDeviceId();
                if(! CommonUtils.isBlank(this.station.getMacAddress()))
                    detailString+="\nMAC: "  + this.station.getMacAddress();
                else if (! CommonUtils.isBlank(this.station.getSerialNumber()))
                    detailString+="\nSER: "  + this.station.getSerialNumber();

                detailString+="\nON NET: " + (CommonUtils.isBlank(this.station.getIp())?"NO":"YES");
                detailString+="\nACTIVE: " + (this.station.isActive()?"YES":"NO");
                detailView.setText(detailString);
            } else
                detailView.setVisibility(View.GONE);
        }
    }
}
