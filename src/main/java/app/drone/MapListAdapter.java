package app.drone;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The list of waypoint files; the row at selectedPosition is highlighted.
 */
public final class MapListAdapter extends ArrayAdapter<String> {
	/** Highlighted row, -1 for none. */
	public int selectedPosition = -1;

	public MapListAdapter(Context context, int layout, ArrayList<String> files) {
		super(context, layout, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Recycled rows keep their last colour, so every row is set each time. Without the
		// transparent branch, a reused row would stay highlighted.
		view.setBackgroundColor(position == selectedPosition ? Color.rgb(0x33, 0x66, 0xCC) : Color.TRANSPARENT);
		return view;
	}
}
