/*
 * Builds a list of tappable rows, one per title and icon pair, each with an optional
 * connection-state indicator, and reports taps by the row's title resource. setItems creates the
 * rows, rebuilding them on repeat calls, and places a divider view after each one when the layout
 * sets a divider drawable. listItems keeps only the rows, so setItemState and hideIcons skip
 * dividers. onViewAdded makes this view the click listener of every added child, and onClick
 * forwards only row clicks to the registered listener.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.BedManager.ConnectionState;
import com.telnonex.widget.ViewPicker;

import java.util.ArrayList;
import java.util.List;

public class MySmartBedListView extends LinearLayout implements View.OnClickListener
{
	//--- real life members ---//
	private Context						context;
	/**
	 * Rows only, in add order; dividers are children of the layout but never listed here.
	 */
	private List<ListItemView>			listItems		= new ArrayList<ListItemView>();
	private OnItemClickListener 		itemClickListener= null;
	/**
	 * Drawable resource from the divider attribute; 0 means no dividers are added.
	 */
	private int							dividerResId	= 0;

	//--- constructor overloads ---//
	public MySmartBedListView(Context context)
	{
		super(context);
		init(context, null);
	}

	public MySmartBedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public MySmartBedListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	//--- init ---//
	private void init(Context context, AttributeSet attrs)
	{
		this.context= context;
		// Without attributes the divider stays 0.
		if (attrs == null) return;
		TypedArray styledAttributes= context.obtainStyledAttributes(attrs, AppResources.Styleable.MySmartBedListView);
		int count= styledAttributes.getIndexCount();
		for (int i = 0; i < count; i++)
		{
			// Only the divider attribute is read; after recycle the TypedArray is handed back for
			// reuse and must not be read again.
			if (styledAttributes.getIndex(i) == AppResources.Styleable.MySmartBedListView_divider)
			{
				dividerResId= styledAttributes.getResourceId(i, 0);
			}
		}
		styledAttributes.recycle();
	}

	//--- methods ---//
	// each entry holds the title string resource at index 0 and the icon resource at index 1
	public void setItems(List<int[]> items, ConnectionState state)
	{
		// Clears both the children and the row list so a second call does not double the rows.
		if (getChildCount() != 0)
		{ // we've been called more than once
			removeAllViews();
			listItems.clear();
		}
		for (int[] data : items)
		{
			ListItemView itemView= new ListItemView(context);
			// The title resource picks the state: itemWithState shows the passed state,
			// itemWithDefaultState the default indicator, and any other title hides it.
			if (data[0] == AppResources.Strings.itemWithState)
			{
				itemView.bind(data[0], data[1], state);
			} else if (data[0] == AppResources.Strings.itemWithDefaultState)
			{
				itemView.bind(data[0], data[1], null);
			} else
			{
				itemView.bindNoState(data[0], data[1]);
			}
			addView(itemView);
			listItems.add(itemView);

			// add dividers
			if (dividerResId > 0)
			{
				// A divider follows every row, the last one included.
				View divider= new View(context);
				divider.setBackground(context.getResources().getDrawable(dividerResId));
				LayoutParams lparam= new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				divider.setLayoutParams(lparam);
				addView(divider);
			}
		}
	}

	// specific display states
	public void setItemState(int itemTitle, ConnectionState state)
	{
		for (ListItemView item : listItems)
		{
			// Matches on title resource; only the first matching row is updated.
			if (item.itemId == itemTitle)
			{
				item.setState(state);
				break;
			}
		}
	}

	public void hideIcons()
	{
		for (ListItemView item : listItems)
		{
			// Affects only the rows that exist now; rows built by a later setItems are not hidden.
			item.iconView.setVisibility(View.GONE);
		}
	}

	//--- view-related stuff ---//
	@Override
	public void onClick(View view)
	{
		// With no listener set, taps are ignored.
		if (itemClickListener == null)
		{
			return;
		}

		// Divider taps also reach here, because onViewAdded sets the listener on every child, and
		// are dropped.
		if (view instanceof ListItemView)
		{
			ListItemView lItem= (ListItemView) view;

			int itemId= lItem.itemId;
			itemClickListener.onItemClick(itemId);
		}
	}

	@Override
	public void onViewAdded(View view)
	{
		super.onViewAdded(view);

		// Runs for rows and dividers alike, since both are added through addView in setItems.
		view.setOnClickListener(this);
	}

	public void clearListener()
	{
		itemClickListener= null;
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		itemClickListener= listener;
	}

	//--- interfaces ---//
	public interface OnItemClickListener
	{
		/**
		 * Receives the row's title string resource, not its position.
		 */
		void onItemClick(int index);
	}

	//--- internal classes ---//
	private class ListItemView extends LinearLayout
	{
		TextView	titleView;
		ImageView	iconView;
		ViewPicker	statePicker;

		/**
		 * Stays -1 until bind sets it to the title resource.
		 */
		int			itemId	= -1;

		public ListItemView(Context context)
		{
			super(context);
			initViews(context);
		}

		private void initViews(Context context)
		{
			// Inflates the row layout into this view, so the returned root is this row and the
			// lookups search its children.
			View bedListItemView= inflate(context, AppResources.Layouts.listItem, this);
			titleView= (TextView) bedListItemView.findViewById(AppResources.Ids.title);
			iconView= (ImageView) bedListItemView.findViewById(AppResources.Ids.icon);
			statePicker= (ViewPicker) bedListItemView.findViewById(AppResources.Ids.statePicker);
		}

		private void bindNoState(int title, int icon)
		{
			// NONE hides the state indicator.
			bind(title, icon, ConnectionState.NONE); // hide state icon
		}

		private void bind(int title, int icon, ConnectionState state)
		{
			titleView.setText(title);
			itemId= title;
			iconView.setImageResource(icon);
			setState(state);

		}

		public void setState(ConnectionState state)
		{
			//set the state of this item
			if(state==null){// default state
				// A null state shows the default indicator.
				statePicker.setVisibility(View.VISIBLE);
				statePicker.setDisplayViewId(AppResources.Ids.stateDefault);
			}
			else switch (state)
			{
				case NONE:
					// hide state picker
					statePicker.setVisibility(View.GONE);
					break;
				case CONNECTED:
				// Both states show the connected indicator.
				case DISCONNECTED:
					statePicker.setVisibility(View.VISIBLE);
					statePicker.setDisplayViewId(AppResources.Ids.stateConnected);
					break;
				case PROBLEM:
					statePicker.setVisibility(View.VISIBLE);
					statePicker.setDisplayViewId(AppResources.Ids.stateProblem);
					break;
				// Any other state leaves the indicator as it was.
				default:
					break;
			}
		}

	}
}
