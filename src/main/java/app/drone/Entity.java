/*
 * Serializable data record with public fields; defaults are level 3, mode 0, timestamp -1, empty
 * notes and summary, and an all-false 3x3 flag grid.
 */
package app.drone;

import java.io.Serializable;
import java.util.Calendar;

public final class Entity implements Serializable {

	 public String text;
	 public final boolean[][] flags = new boolean[3][3];
	 public String title = null;
	 public int level = 3;
	 public int mode = 0;
	 public long timestamp = -1;
	 public String notes = "";
	 public String summary = "";
	 public Calendar date = null;
	 public String source = null;
	
	public Entity() {
	}

	/**
	 * Gives the title, which is null until set.
	 */
	public String toString() {
		return title;
	}
	
}
