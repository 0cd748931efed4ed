/*
 * The stored int is offset by minValue on the bar, whose range runs from 0 to maxValue minus
 * minValue. onProgressChanged sends each change either to applyValue, which stores it and updates
 * the views, or to the warning dialog. That dialog's listeners receive this object (the accept
 * listener also gets the value) and finish the choice through the static accessors below. The
 * static dialogShowing flag stops a second warning from opening, and in the shown code only
 * setDialogShowing clears it.
 */
package daltezo.ARDrone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.drone.SeekBarClickListener;
import app.drone.SeekBarResetDialogListener;

/**
 * An int preference set with a seek bar in its dialog, from minValue to maxValue. Each move is
 * stored at once. A value above warnThreshold, while the boolean preference warnKey is true
 * (its default), is held back by a warning dialog: keep it and stop warning
 * (SeekBarResetDialogListener) or go back to the threshold (SeekBarClickListener).
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Static, so it is shared by every seek bar preference: while it is true, no instance opens a
	 * warning.
	 */
	private static boolean dialogShowing = false;
	private int minValue;
	private int maxValue;
	private int warnThreshold;
	private String warnKey;
	private int currentValue;
	private SeekBar seekBar;
	private TextView currentValueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		minValue = a.getInt(R.styleable.SeekBarPreference_minValue, 0);
		maxValue = a.getInt(R.styleable.SeekBarPreference_maxValue, 100);
		// Without this attribute the threshold equals maxValue, which no value can exceed, so no
		// warning ever shows.
		warnThreshold = a.getInt(R.styleable.SeekBarPreference_warnThreshold, maxValue);
		warnKey = a.getString(R.styleable.SeekBarPreference_warnKey);
		a.recycle();
		currentValue = minValue;
		// A null text removes the Cancel button; each move is already stored, so there is nothing
		// to cancel.
		setNegativeButtonText(null);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default missing from the XML falls back to minValue.
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// The fallback is minValue, set in the constructor, when nothing is stored yet.
			currentValue = getPersistedInt(currentValue);
		} else {
			currentValue = (Integer) defaultValue;
			persistInt(currentValue);
		}
	}

	@Override
	public CharSequence getSummary() {
		return Integer.toString(currentValue);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 10, 20, 10);
		currentValueView = new TextView(getContext());
		currentValueView.setText(Integer.toString(currentValue));
		seekBar = new SeekBar(getContext());
		// The bar counts from 0. For example, minValue 10, maxValue 50 and value 30 give a max of
		// 40 and a progress of 20.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(currentValueView);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		int value = progress + minValue;
		// This skips the callback that applyValue's own setProgress triggers, so a value is not
		// stored twice.
		if (value == currentValue)
			return;
		// Example: with threshold 80 and warnKey true, a move to 85 opens the warning and the
		// value is not applied here.
		if (value > warnThreshold && warnKey != null
				&& PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(warnKey, true)) {
			if (!dialogShowing) {
				dialogShowing = true;
				new AlertDialog.Builder(getContext())
						.setTitle(R.string.SeekBarWarnTitle)
						.setMessage(String.format(getContext().getString(R.string.SeekBarWarnMessage), warnThreshold))
						.setCancelable(false)
						.setPositiveButton(R.string.SeekBarWarnAccept, new SeekBarResetDialogListener(this, value))
						.setNegativeButton(String.format(getContext().getString(R.string.SeekBarWarnReset), warnThreshold),
								new SeekBarClickListener(this))
						.show();
			}
			// While the warning is up, further moves above the threshold are dropped: they are
			// neither stored nor warned about again.
			return;
		}
		applyValue(value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	/** Sets and stores the value; the seek bar and label follow when the dialog has been shown. */
	public void applyValue(int value) {
		currentValue = value;
		if (seekBar != null)
			seekBar.setProgress(value - minValue);
		if (currentValueView != null)
			currentValueView.setText(Integer.toString(value));
		persistValue(this, value);
	}

	/**
	 * Changes only the field; nothing is stored and the views are not updated.
	 */
	public static void setCurrentValue(SeekBarPreference p, int value) {
		p.currentValue = value;
	}

	public static int getCurrentValue(SeekBarPreference p) {
		return p.currentValue;
	}

	public static int getWarnThreshold(SeekBarPreference p) {
		return p.warnThreshold;
	}

	public static int getMinValue(SeekBarPreference p) {
		return p.minValue;
	}

	public static TextView getCurrentValueView(SeekBarPreference p) {
		return p.currentValueView;
	}

	public static SeekBar getSeekBar(SeekBarPreference p) {
		return p.seekBar;
	}

	public static void persistValue(SeekBarPreference p, int value) {
		// notifyChanged refreshes the summary, which getSummary builds from currentValue.
		p.persistInt(value);
		p.notifyChanged();
	}

	public static Context getDialogContext(SeekBarPreference p) {
		return p.getContext();
	}

	public static String getWarnKey(SeekBarPreference p) {
		return p.warnKey;
	}

	public static void setDialogShowing(boolean showing) {
		dialogShowing = showing;
	}
}
