/*
 * It builds a checkbox dialog from the stored comma list and writes a new comma list back on OK.
 * checkedItems is created when the dialog is prepared and reaches MultiChoiceListener through
 * getCheckedItems; onDialogClosed then reads the ticks from it.
 */
package daltezo.ARDrone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

import app.drone.MultiChoiceListener;

/**
 * A list preference of which several entries can be checked; it stores the checked entry values
 * joined by commas.
 */
public class ListPreferenceMultiSelect extends ListPreference {
	private static final String SEPARATOR = ",";
	private boolean[] checkedItems;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static boolean[] getCheckedItems(ListPreferenceMultiSelect p) {
		return p.checkedItems;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] values = getEntryValues();
		// String.valueOf turns a null value into "null", so nothing is ticked unless an entry
		// value is "null". A value of "a,c" ticks the entries a and c.
		List<String> checked = Arrays.asList(String.valueOf(getValue()).split(SEPARATOR));
		checkedItems = new boolean[values.length];
		for (int i = 0; i < values.length; i++)
			checkedItems[i] = checked.contains(values[i].toString());
		builder.setMultiChoiceItems(entries, checkedItems, new MultiChoiceListener(this));
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancel keeps the stored value.
		if (!positiveResult)
			return;
		CharSequence[] values = getEntryValues();
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (checkedItems[i]) {
				// Commas go only between values, in entry order. Ticking the first and third of a,
				// b, c stores "a,c"; ticking none stores an empty string.
				if (value.length() > 0)
					value.append(SEPARATOR);
				value.append(values[i]);
			}
		}
		// The change listener can reject the new string, in which case the old value stays.
		if (callChangeListener(value.toString()))
			setValue(value.toString());
	}
}
