package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.util.ListPreferenceMultiSelect;

public final class MultiChoiceListener
  implements DialogInterface.OnMultiChoiceClickListener
{
  private ListPreferenceMultiSelect preference;
  
  public MultiChoiceListener(ListPreferenceMultiSelect paramListPreferenceMultiSelect)
  {
    this.preference = paramListPreferenceMultiSelect;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt, boolean paramBoolean)
  {
    // The index comes straight from the dialog, so it must lie within the preference's
    // checked-items array.
    ListPreferenceMultiSelect.getCheckedItems(this.preference)[paramInt] = paramBoolean;
  }
}
