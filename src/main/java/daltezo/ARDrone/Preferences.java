/*
 * The screen loads preferences.xml, hooks listeners onto four rows and opens a writable animation
 * database that lives until onDestroy closes it. The animations dialog reads the current profile's
 * animations from that database and keeps the selected index twice: in the selectedAnimation field
 * and in the profile's own preferences file under "activeanimation". editAnimation opens an
 * AnimationEditor whose Save rewrites the record's steps, and Save or Cancel closes the editor and
 * reopens the animations dialog with a freshly built list. What Back does with the profile is left
 * to the three listeners on the leave dialog.
 */
package daltezo.ARDrone;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import app.drone.AnimationDatabase;
import app.drone.AnimationDeleteClickListener;
import app.drone.AnimationEditClickListener;
import app.drone.AnimationListAdapter;
import app.drone.AnimationListItemClickListener;
import app.drone.AnimationRecord;
import app.drone.AnimationStep;
import app.drone.BitrateChangeListener;
import app.drone.DefaultProfileClickListener;
import app.drone.DiscardProfileClickListener;
import app.drone.FirmwareCheckListener;
import app.drone.GamepadPrefsClickListener;
import app.drone.ProfileSelectClickListener;
import app.drone.SaveProfileClickListener;

/**
 * The settings screen, started by the action droneapps.ARDrone.Preferences for a result. It edits
 * the default preferences and the current profile's flight animations. Back asks whether the
 * settings go into the current profile (Save), the profile goes back to its defaults (Default) or
 * the changes are dropped (Discard); the flight screen does that on the result's category.
 */
public class Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener {
	/**
	 * Its database field is set in onCreate and closed in onDestroy, so the list and save calls
	 * below work only between those two.
	 */
	public AnimationDatabase animationDatabase;
	/**
	 * Rebuilt on each showAnimations call and null until that dialog first opens, so
	 * getAnimationAdapter returns null before then.
	 */
	private AnimationListAdapter animationAdapter;
	/**
	 * An index into the current profile's animation list. It can point past the end of that list,
	 * which showAnimations checks before marking a row.
	 */
	private int selectedAnimation = 0;

	/**
	 * addPreferencesFromResource and findPreference are deprecated on PreferenceActivity, hence
	 * the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ARDrone Prefs", "Preferences onCreate");
		// This must come before the findPreference calls below; otherwise they return null and
		// setting their listeners fails.
		addPreferencesFromResource(R.xml.preferences);
		animationDatabase = new AnimationDatabase(this);
		// The writable handle is stored on the object; onDestroy later checks it and closes it.
		animationDatabase.database = animationDatabase.helper.getWritableDatabase();
		// Read once from the current profile's file. Later changes go through
		// setSelectedAnimation, which updates the field and the file together.
		selectedAnimation = profilePreferences().getInt("activeanimation", 0);

		findPreference(getString(R.string.VideoQualityName)).setOnPreferenceChangeListener(new BitrateChangeListener(this));
		findPreference(getString(R.string.GamepadSettingsName)).setOnPreferenceClickListener(new GamepadPrefsClickListener(this));
		findPreference(getString(R.string.FirmwareCheckName)).setOnPreferenceClickListener(new FirmwareCheckListener(this));
		// The activity handles this row itself, in onPreferenceClick.
		findPreference(getString(R.string.AnimationsName)).setOnPreferenceClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the handle only if it is still open, so a closed handle is never closed twice.
		if (animationDatabase.database.isOpen())
			animationDatabase.database.close();
		super.onDestroy();
	}

	/** The animations row. */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		showAnimations();
		return true;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so Back alone does not end the activity; the
		// activity stays open unless one of the dialog's listeners ends it.
		Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.LeaveSettings);
		dialog.setContentView(R.layout.leavesettings);
		dialog.findViewById(R.id.saveProfile).setOnClickListener(new SaveProfileClickListener(this, dialog));
		dialog.findViewById(R.id.defaultProfile).setOnClickListener(new DefaultProfileClickListener(this, dialog));
		dialog.findViewById(R.id.discardProfile).setOnClickListener(new DiscardProfileClickListener(this, dialog));
		dialog.show();
	}

	/** The current profile's own preferences file, where the flight screen keeps its active animation. */
	private SharedPreferences profilePreferences() {
		// A profile index counts only from 0 to the stored profile count minus one. For example,
		// with a count of 3, index 2 opens the file named under ProfileName+"2" (falling back to
		// "Profile2"), while -1 or 3 opens ARDroneFlight_default_profile.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int profile = getProfileId(this);
		if (profile >= 0 && profile < prefs.getInt(getString(R.string.NumProfilesName), 0))
			return getSharedPreferences(prefs.getString(getString(R.string.ProfileName) + profile, "Profile" + profile), Context.MODE_PRIVATE);
		return getSharedPreferences("ARDroneFlight_default_profile", Context.MODE_PRIVATE);
	}

	/** The current profile (-1: none), whose animations the screen edits. */
	public static int getProfileId(Preferences p) {
		// Gives -1 when no current profile is stored.
		return PreferenceManager.getDefaultSharedPreferences(p).getInt(p.getString(R.string.CurrentProfileName), -1);
	}

	/** Index of the selected animation in the profile's list, which the flight screen plays. */
	public static int getSelectedAnimation(Preferences p) {
		return p.selectedAnimation;
	}

	public static void setSelectedAnimation(Preferences p, int index) {
		p.selectedAnimation = index;
		// commit writes synchronously, so the stored index matches the field before this method
		// returns.
		p.profilePreferences().edit().putInt("activeanimation", index).commit();
	}

	public static AnimationListAdapter getAnimationAdapter(Preferences p) {
		return p.animationAdapter;
	}

	/** The animations dialog: the profile's animations, New, Edit and Delete. */
	public void showAnimations() {
		Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.PrefAnimations);
		dialog.setContentView(R.layout.animations);
		// The adapter is rebuilt from the database each time, so a dialog reopened after a save or
		// delete shows the current rows.
		animationAdapter = new AnimationListAdapter(this, animationDatabase.listAnimations(getProfileId(this)));
		animationAdapter.selectedPosition = selectedAnimation;
		ListView list = (ListView) dialog.findViewById(R.id.animationsListView);
		list.setAdapter(animationAdapter);
		// Skipped when the stored index is past the end, for example index 3 with only 2
		// animations left, because the list has no such row.
		if (selectedAnimation < animationAdapter.getCount())
			list.setItemChecked(selectedAnimation, true);
		list.setOnItemClickListener(new AnimationListItemClickListener(this, dialog));
		dialog.findViewById(R.id.animationsNew).setOnClickListener(new ProfileSelectClickListener(this, dialog));
		dialog.findViewById(R.id.animationsEdit).setOnClickListener(new AnimationEditClickListener(this, dialog));
		dialog.findViewById(R.id.animationsDelete).setOnClickListener(new AnimationDeleteClickListener(this, dialog));
		dialog.show();
	}

	/** The animation editor; insert tells a new record from a stored one. */
	public void editAnimation(Context context, boolean insert, AnimationRecord record) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.PrefAnimations);
		dialog.setContentView(R.layout.animation_edit);
		// The editor is not kept in a field; the listeners it sets on the dialog's views keep it
		// reachable.
		new AnimationEditor(dialog, insert, record);
		dialog.show();
	}

	/**
	 * Blank or non-numeric text such as "" or "5x" gives 0; surrounding spaces are trimmed, so "
	 * 12 " gives 12.
	 */
	private static int number(EditText text) {
		try {
			return Integer.parseInt(text.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The editor's views: Save stores the record, then its steps in list order in place of the old
	 * ones; Add step appends the step typed in; a tap on a step removes it.
	 */
	private final class AnimationEditor implements View.OnClickListener, AdapterView.OnItemClickListener {
		private Dialog dialog;
		private boolean insert;
		private AnimationRecord record;
		/**
		 * For a stored record this holds the steps loaded from the database; for a new one it
		 * starts empty. The adapter wraps this same list, so edits show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<AnimationStep> steps;
		private ArrayAdapter<AnimationStep> stepAdapter;

		/**
		 * listSteps' result is assigned to a typed list without a check, hence the suppression.
		 */
		@SuppressWarnings("unchecked")
		AnimationEditor(Dialog dialog, boolean insert, AnimationRecord record) {
			this.dialog = dialog;
			this.insert = insert;
			this.record = record;
			// record must not be null: its name and repeat are read here, and so is its id when it
			// is a stored record.
			steps = insert ? new ArrayList<AnimationStep>() : animationDatabase.listSteps(record.id);
			stepAdapter = new ArrayAdapter<AnimationStep>(dialog.getContext(), android.R.layout.simple_list_item_1, steps);
			ListView list = (ListView) dialog.findViewById(R.id.animationSteps);
			list.setAdapter(stepAdapter);
			list.setOnItemClickListener(this);
			if (record.name != null)
				((EditText) dialog.findViewById(R.id.animationName)).setText(record.name);
			((EditText) dialog.findViewById(R.id.animationRepeat)).setText(Integer.toString(record.repeat));
			dialog.findViewById(R.id.animationAddStep).setOnClickListener(this);
			dialog.findViewById(R.id.animationSave).setOnClickListener(this);
			dialog.findViewById(R.id.animationCancel).setOnClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Removing a step shifts the later ones down. Their sequence fields stay as they were
			// until Save renumbers them.
			steps.remove(position);
			stepAdapter.notifyDataSetChanged();
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.animationAddStep) {
				AnimationStep step = new AnimationStep(Preferences.this);
				step.animId = record.id;
				// This is the position at append time: with 3 steps the new one gets 3. Save sets
				// animId and sequence again from the saved record and the list order.
				step.sequence = steps.size();
				step.type = number((EditText) dialog.findViewById(R.id.animationStepType));
				step.delay = number((EditText) dialog.findViewById(R.id.animationStepDelay));
				steps.add(step);
				stepAdapter.notifyDataSetChanged();
				return;
			}
			if (id == R.id.animationSave) {
				record.name = ((EditText) dialog.findViewById(R.id.animationName)).getText().toString().trim();
				// A blank or non-numeric repeat is stored as 0.
				record.repeat = number((EditText) dialog.findViewById(R.id.animationRepeat));
				// If this returns null, no steps are written, but the dialog still closes below.
				AnimationRecord saved = animationDatabase.saveAnimation(insert, record);
				if (saved != null) {
					// The old steps are deleted first and every current step is inserted again, so
					// the stored order is exactly the list order, numbered from 0. For example,
					// removing the middle one of steps a, b, c stores a as 0 and c as 1.
					for (Object old : animationDatabase.listSteps(saved.id))
						animationDatabase.deleteStep((AnimationStep) old);
					for (int i = 0; i < steps.size(); i++) {
						AnimationStep step = steps.get(i);
						step.animId = saved.id;
						step.sequence = i;
						animationDatabase.saveStep(true, step);
					}
				}
			}
			// Add step returned above and keeps the dialog open; Save and Cancel both end up here.
			dialog.dismiss();
			showAnimations();
		}
	}
}
