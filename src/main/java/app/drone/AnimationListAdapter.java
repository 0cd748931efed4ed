/*
 * Feeds a single-choice list with AnimationRecord rows, each showing the record's name and
 * reporting the record's id as its row id. The list given to the constructor is read on every
 * call.
 */
package app.drone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/** Rows of the animations dialog: each animation's name, the one at selectedPosition checked. */
public final class AnimationListAdapter extends BaseAdapter {
	/**
	 * Set from outside. Rows change only when the list redraws, and a value outside 0 to
	 * getCount() - 1 checks no row.
	 */
	public int selectedPosition = 0;
	private Context context;
	private List animations;

	public AnimationListAdapter(Context context, List animations) {
		this.context = context;
		this.animations = animations;
	}

	@Override
	public int getCount() {
		return animations.size();
	}

	@Override
	public Object getItem(int position) {
		return animations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The items must be AnimationRecord, or this cast throws ClassCastException.
		return ((AnimationRecord) animations.get(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given. A new row comes from the platform's
		// single-choice layout, whose root is a CheckedTextView, so the cast holds.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		row.setText(((AnimationRecord) animations.get(position)).name);
		row.setChecked(position == selectedPosition);
		return row;
	}
}
