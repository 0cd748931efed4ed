/*
 * Item click handler for the animations list. It stores the tapped position as the selected
 * animation, checks that row in the dialog's list view, and makes the adapter redraw with the new
 * highlight.
 */
package app.drone;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import daltezo.ARDrone.Preferences;
import daltezo.ARDrone.R;

public final class AnimationListItemClickListener implements AdapterView.OnItemClickListener
{
  private Dialog dialog;
  private Preferences preferences;

  public AnimationListItemClickListener(Preferences preferences, Dialog dialog) {
      super();
      this.preferences = preferences;
      this.dialog = dialog;
  }

  /**
   * 
   * {@inheritDoc}
 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
 */
@Override
   public final void onItemClick( AdapterView< ? > parent, View view, int position, long id )
   {
     // Stored first, so the check below and the edit button read the same index.
     Preferences.setSelectedAnimation(preferences, position);
     ListView listView = (ListView)dialog.findViewById(R.id.animationsListView);
     listView.setItemChecked(Preferences.getSelectedAnimation(preferences), true);
     
     AnimationListAdapter adapter = Preferences.getAnimationAdapter(preferences);
     adapter.selectedPosition = position;
     // Without this notify, the list keeps drawing the old selectedPosition highlight.
     adapter.notifyDataSetChanged();
   }
}
