/*
 * Handles a click on the seek bar preference's warning dialog. It resets the value to the warning
 * threshold, updates the label and seek bar, persists the value and clears the static dialog flag.
 */
package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.SeekBarPreference;

public final class SeekBarClickListener implements DialogInterface.OnClickListener{
  private SeekBarPreference preference;
  
  public SeekBarClickListener(SeekBarPreference preference){
  	this.preference = preference;
  }
	
  @Override
  public final void onClick(DialogInterface dialog, int which) {
	    // Reset current value to the warning threshold.
    	SeekBarPreference.setCurrentValue(preference, SeekBarPreference.getWarnThreshold(preference));
	    // The label shows the new value as a plain integer string.
	    SeekBarPreference.getCurrentValueView(preference).setText(Integer.toString(SeekBarPreference.getCurrentValue(preference)));
	    // The seek bar counts from zero, so progress is value minus minimum: min 10 and threshold
	    // 50 gives progress 40.
	    SeekBarPreference.getSeekBar(preference).setProgress(SeekBarPreference.getCurrentValue(preference) - SeekBarPreference.getMinValue(preference));
	    // The reset value is stored, so it lasts beyond this dialog.
	    SeekBarPreference.persistValue(preference, SeekBarPreference.getCurrentValue(preference));
	    // The flag is static, so it is shared by all SeekBarPreference instances.
	    SeekBarPreference.setDialogShowing(false);
  }
  
}
