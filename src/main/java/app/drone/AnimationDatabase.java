/*
 * Stores animations and their steps in two SQLite tables, "animations" and "animation", and maps
 * their rows to AnimationRecord and AnimationStep objects. The save methods insert or update a
 * row, then read it back by id so the caller gets what was stored. The list methods return rows
 * filtered by profile id or by animation id. Every method reads the public database field
 * directly, so it must be set before any call. Failures are logged and returned as null, empty or
 * false results rather than thrown.
 */
package app.drone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public final class AnimationDatabase 
{

	/**
	 * Column order fixes the indexes cursorToAnimation reads: 0 id, 1 name, 2 repeat, 3 profile
	 * id.
	 */
	private String[] animationColumns;
	/**
	 * Each selection clause has one ? placeholder, filled from a one-element argument array at
	 * each query.
	 */
	private String stepIdWhere; 
	private String stepAnimIdWhere; 
	private String profileIdWhere; 
	public AnimationDbHelper helper;
	/**
	 * Must be set by the caller before any query, insert, update or delete in this class.
	 */
	public SQLiteDatabase database;

	private String animationIdWhere;
	private String[] stepColumns;
	/**
	 * Kept only to build AnimationStep objects in cursorToStep.
	 */
	private Context context;
	
	public AnimationDatabase(Context context) { 
		animationColumns = new String[]{ "_id", "name", "repeat", "prof_id" };
		animationIdWhere = "_id = ?";
		stepIdWhere = "_id = ?";
		stepAnimIdWhere = "anim_id = ?";
		profileIdWhere = "prof_id = ?";
		// Order matches the indexes cursorToStep reads: 0 id, 1 animation id, 2 type, 3 delay, 4
		// sequence.
		stepColumns = new String[]{ "_id", "anim_id", "anim_type", "anim_delay", "anim_sequence" };
		helper =  new AnimationDbHelper(context);
		this.context= context;
	}
	
		
	/**
	 * Inserts or updates the animation and returns the stored row, or null on failure.
	 * An update falls back to an insert when the row no longer exists.
	 */
	public AnimationRecord saveAnimation(Boolean insert, AnimationRecord animation) {
		AnimationRecord result = null;
		try {
			// An update of a missing row turns into an insert, so a record whose row was deleted
			// still saves and gets a fresh id.
			if (insert == false) {
				// See if the animation still exists....
				Cursor existing = queryAnimation(animation.id);
				if (existing.moveToFirst() == false) {
					insert = true;
					Log.d("ARDrone Flight DS", "CreateOrUpateAnimations - defaulting to add as no record found for " + animation.id);
				}
				existing.close();
			}
			
			// Only name, repeat and profile id are written; _id comes from the insert, or stays
			// the given id on update.
			ContentValues animationDetails = new ContentValues();
			animationDetails.put("name", animation.name);
			animationDetails.put("repeat", animation.repeat);
			animationDetails.put("prof_id", animation.profileId);
			
			if (insert) {
				// insert returns the new row id as a long; it is narrowed to int and written back
				// into the caller's record, so the passed record changes.
				animation.id = (int)database.insert("animations", null, animationDetails);
				Log.d("ARDrone Flight DS", "Creating animations: '" + animation.name);
			} else {
				database.update("animations", animationDetails, this.animationIdWhere, new String[]{ String.valueOf(animation.id)} );
				Log.d("ARDrone Flight DS", "Editing animations: '" + animation.name);
			}
			
			// Reading the row back confirms the write; if insert failed, its -1 id finds no row
			// and result stays null.
			Cursor cursor = queryAnimation(animation.id);  
			Boolean success = cursor.moveToFirst();
			if(success){
				result = cursorToAnimation(cursor);
			} else {
				Log.d("ARDrone Flight DS", "Create/update animations - no anim found");
			}
			cursor.close();
	
		} catch (Exception ex) {
			// Any exception is logged and result stays null, so callers must handle a null return.
			Log.e("ARDrone Flight DS", "Create/update animations failed", ex.getCause());
		}
		return result;
	}
	
	/**
	 * Returns the animation with the given id, or an empty record if none is found.
	 */
	public AnimationRecord getAnimation(int animId) {

		// Starts as a blank record, so a missing id or an error returns it instead of null.
		AnimationRecord anim = new AnimationRecord();
		try {

			Cursor cursor = queryAnimation(animId);  
			Boolean success = cursor.moveToFirst();
			if(success){
				anim = cursorToAnimation(cursor);
			} else {
				Log.d("ARDrone Flight DS", "Get Animations - no animations found for " + animId);
			}
			cursor.close();
	
		} catch (Exception ex) {
			Log.e("ARDrone Flight DS", "Get Animations failed", ex.getCause());
		}
		return anim;
	}

	/**
	 * Returns all animations of the given profile, ordered by id.
	 */
	public ArrayList listAnimations(int profileId) {
		// Holds AnimationRecord entries and stays empty when the profile has none or the query
		// throws.
		ArrayList animations= new ArrayList();
		try {
			// Distinct query on prof_id, sorted by _id ascending, so list positions keep the same
			// order between calls.
			Cursor cursor = database.query(true, "animations", animationColumns, this.profileIdWhere, new String[]{String.valueOf(profileId)}, null, null, "_id ASC", null);  
			
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				AnimationRecord entry= cursorToAnimation(cursor);
				animations.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			Log.e("ARDrone Flight DS", "Get all animations failed", ex.getCause());
		}
		return animations;
	}


	private static AnimationRecord cursorToAnimation(Cursor cursor) {

		// A read error is logged and the partly filled record is still returned.
		AnimationRecord anim = new AnimationRecord();
		try {
			anim.id = cursor.getInt(0);
			anim.name = cursor.getString(1);
			anim.repeat = cursor.getInt(2);
			anim.profileId = cursor.getInt(3);
	    } catch (Exception ex) {
			Log.e("ARDrone Flight DS", "cursorToAnimations failed", ex.getCause());
		}
		return anim;
	}

	private Cursor queryAnimation(int animationIndex) {
		// Looks up by _id; the caller must close the returned cursor.
		return database.query(true, "animations", animationColumns, this.animationIdWhere, new String[]{String.valueOf(animationIndex)}, null, null, null, null);
	}

	public boolean deleteAnimation(AnimationRecord recordToRemove) {
		try {
			// Deletes by _id and returns true even when no row matched; it returns false only when
			// delete throws.
			database.delete("animations", "_id = " + recordToRemove.id , null);
			return true;
		} catch (Exception ex) {
			Log.e("ARDrone Flight DS", "Remove animations failed", ex.getCause());
			return false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// --------------------------------  Animation Steps ------------------------------------------
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	

	public boolean deleteStep(AnimationStep recordToRemove) {
		try {
			// Steps live in the "animation" table, not "animations"; the true and false results
			// follow the same rule as deleteAnimation.
			database.delete("animation", "_id = " + recordToRemove.id , null);
			return true;
		} catch (Exception ex) {
			Log.e("ARDrone Flight DS", "Remove animation failed", ex.getCause());
			return false;
		}
	}
	

	/**
	 * Inserts or updates the step and returns the stored row, or null on failure.
	 * An update falls back to an insert when the row no longer exists.
	 */
	public AnimationStep saveStep(Boolean insert, AnimationStep step) {
		AnimationStep result = null;
		try {
			// Same fallback as saveAnimation: a missing row turns the update into an insert.
			if (insert == false) {
				// See if the step still exists....
				Cursor existing = queryStep(step.id);
				if (existing.moveToFirst() == false) {
					insert = true;
					Log.d("ARDrone Flight DS", "CreateOrUpateAnimation - defaulting to add as no record found for " + step.id);
				}
				existing.close();
			}
			
			ContentValues animationDetails = new ContentValues();
			animationDetails.put("anim_id", step.animId);
			animationDetails.put("anim_type", step.type);
			animationDetails.put("anim_delay", step.delay);
			animationDetails.put("anim_sequence", step.sequence);
			
			if (insert) {
				// The new row id is narrowed to int and written back into the caller's step.
				step.id = (int)database.insert("animation", null, animationDetails);
				Log.d("ARDrone Flight DS", "Creating animation: " + step.toString());
			} else {
				database.update("animation", animationDetails, this.stepIdWhere, new String[]{ String.valueOf(step.id)} );
				Log.d("ARDrone Flight DS", "Editing animation: " + step.toString());
			}
			
			Cursor cursor = queryStep(step.id);  
			Boolean success = cursor.moveToFirst();
			if(success){
				result = cursorToStep(cursor);
			} else {
				Log.d("ARDrone Flight DS", "Create/update Animation - no anim found");
			}
			cursor.close();
	
		} catch (Exception ex) {
			Log.e("ARDrone Flight DS", "Create/update Animation failed", ex.getCause());
		}
		return result;
	}
	
	/**
	 * Returns all steps of the given animation, ordered by sequence.
	 */
	public ArrayList listSteps(int animId) {
		ArrayList steps= new ArrayList();
		try {
			// Returns the steps of one animation by ascending anim_sequence, e.g. sequences 3, 1,
			// 2 come back as 1, 2, 3.
			Cursor cursor = database.query(true, "animation", stepColumns, this.stepAnimIdWhere, new String[]{String.valueOf(animId)}, null, null, "anim_sequence ASC", null);  
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				AnimationStep entry= cursorToStep(cursor);
				steps.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			Log.e("ARDrone Flight DS", "Get all AnimationsForAnimId failed", ex.getCause());
		}
		return steps;
	}

	private AnimationStep cursorToStep(Cursor cursor) {

		// Uses the stored context, which stays null after the no-argument constructor.
		AnimationStep anim = new AnimationStep(context);
		try {
			anim.id = cursor.getInt(0);
			anim.animId = cursor.getInt(1);
			anim.type = cursor.getInt(2);
			anim.delay = cursor.getInt(3);
			anim.sequence = cursor.getInt(4);
	    } catch (Exception ex) {
			Log.e("ARDrone Flight DS", "cursorToAnimation failed", ex.getCause());
		}
		return anim;
	}

	private Cursor queryStep(int animationIndex) {
		return database.query(true, "animation", stepColumns, this.stepIdWhere, new String[]{String.valueOf(animationIndex)}, null, null, null, null);
	}
	
	/**
	 * Leaves every field unset, including the column arrays, the where clauses and helper.
	 */
	public AnimationDatabase() {
	}

}
