/*
 * Fills three parallel lists (names, resource ids, animated flags) from a worker thread that walks
 * AppResources.Drawables by reflection, while the RecyclerView already shows the rows added so
 * far. Each match is appended on the UI thread along with its notifyItemInserted call. This keeps
 * the three lists the same length whenever the adapter reads them. The adapter has one view type,
 * and each bound row loads its drawable again from the id.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Screen that lists every drawable field of AppResources.Drawables that loads as a VectorDrawable
 * or an AnimatedVectorDrawable,
 * showing its name and a preview.
 */
public class VectorEaselScreen extends ScreenFragment {
	public VectorEaselScreen() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflateScreen(inflater, container, AppResources.Layouts.vectorEaselScreen);
		// The three lists are parallel: index i in each describes the same drawable. 128 is only
		// the starting capacity, and the lists grow beyond it as needed.
		final ArrayList<String> names = new ArrayList<>(128);
		final ArrayList<Integer> resIds = new ArrayList<>(128);
		final ArrayList<Boolean> animatedFlags = new ArrayList<>(128);
		RecyclerView recyclerView = layout.findViewById(AppResources.Ids.vectorList);
		RecyclerView.LayoutManager listLayoutMgr = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(listLayoutMgr);
		final DrawableListAdapter adapter = new DrawableListAdapter(names, resIds, animatedFlags);
		recyclerView.setAdapter(adapter);
		// Collects every vector drawable resource in the background and adds it to the list
		new Thread() {
			@Override
			public void run() {
				// getFields returns the class's public fields, and each one is read as a static
				// int. A field that is not static, cannot be read as an int, or whose id fails to
				// load throws, and the catch skips it.
				for (Field name : AppResources.Drawables.class.getFields()) {
					try {
						final String key = name.getName();
						final int id = name.getInt(null);
						Activity activity = getActivity();
						// Each resource is loaded only to test its type; drawables that are not
						// vectors are thrown away.
						Drawable drawable = activity.getDrawable(id);
						if (drawable instanceof VectorDrawable || drawable instanceof AnimatedVectorDrawable) {
							// AnimatedVectorDrawable does not extend VectorDrawable, so it needs
							// its own instanceof check.
							final boolean animated = drawable instanceof AnimatedVectorDrawable;
							// The lists are updated and the adapter notified on the UI thread, as RecyclerView requires.
							getHostActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									names.add(key);
									resIds.add(id);
									animatedFlags.add(animated);
									// names.size() - 1 is the index just added; for example, the
									// third match gives position 2.
									adapter.notifyItemInserted(names.size() - 1);
								}
							});
						}
					} catch (Exception e) {
						// A failure on one field is only printed, and the loop goes on to the next
						// field.
						e.printStackTrace();
					}
				}
			}

		}.start();
		return layout;
	}

	private class DrawableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<String> names;
		private ArrayList<Integer> resIds;
		private ArrayList<Boolean> animatedFlags;

		public DrawableListAdapter(ArrayList<String> names, ArrayList<Integer> resIds, ArrayList<Boolean> animatedFlags) {
			this.names = names;
			this.resIds = resIds;
			this.animatedFlags = animatedFlags;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// getItemViewType always returns 1, so a holder is always created here and the null is
			// never returned.
			if (viewType == 1) {
				View rowView = inflater.inflate(AppResources.Layouts.vectorEaselRow, parent, false);
				holder = new DrawableViewHolder(rowView);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder.getItemViewType() != 1) {
				return;
			}
			((DrawableViewHolder) holder).bind(names.get(position), resIds.get(position), animatedFlags.get(position));
		}

		@Override
		public int getItemCount() {
			// The count follows names, which grows by one item each time the worker thread posts a
			// match.
			return names.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		public class DrawableViewHolder extends RecyclerView.ViewHolder {
			private TextView label;
			private ImageView icon;

			public DrawableViewHolder(View itemView) {
				super(itemView);
				// The row layout is expected to be a ViewGroup, because the label and image are
				// looked up inside it.
				ViewGroup viewGroup = (ViewGroup) itemView;
				label = viewGroup.findViewById(AppResources.Ids.vectorName);
				icon = viewGroup.findViewById(AppResources.Ids.vectorImage);
			}

			public void bind(String l, int id, boolean isAnimated) {
				label.setText(l);
				Activity activity = getActivity();
				// Each bind loads a fresh Drawable from the id instead of reusing the one loaded
				// during the scan.
				Drawable drawable = activity.getDrawable(id);
				icon.setImageDrawable(drawable);
				if (isAnimated) {
					AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
					// The animation starts on every bind, including when a recycled row is bound
					// to a new position.
					avd.start();
				}
			}
		}
	}
}
