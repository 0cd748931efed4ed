/*
 * Copies each checkbox toggle in the multi-select dialog into the preference's checked-items
 * array.
 */
package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.util.ListPreferenceMultiSelect;

public final class MultiChoiceListener
  implements DialogInterface.OnMultiChoiceClickListener
{
  private ListPreferenceMultiSelect preference;
  
  public MultiChoiceListener(ListPreferenceMultiSelect preference)
  {
    this.preference = preference;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which, boolean isChecked)
  {
    // which indexes that array directly, so it must be below the array's length.
    ListPreferenceMultiSelect.getCheckedItems(this.preference)[which] = isChecked;
  }
}
