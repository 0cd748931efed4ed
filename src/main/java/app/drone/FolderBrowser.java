package app.drone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import daltezo.ARDrone.R;

/**
 * Dialog that lists the entries of a folder; a click on a sub-folder opens it. The listing is read
 * by loadTask behind a "please wait" dialog whose Cancel stops it.
 */
public final class FolderBrowser extends AlertDialog implements AdapterView.OnItemClickListener {
	private final ArrayAdapter<Entity> entries;
	LoadTaskHolder loadTask;

	public FolderBrowser(Context context) {
		super(context);
		entries = new ArrayAdapter<Entity>(context, android.R.layout.simple_list_item_1);
		ListView list = new ListView(context);
		list.setAdapter(entries);
		list.setOnItemClickListener(this);
		setView(list);
	}

	/**
	 * Lists the folder at path, replacing any listing still being read.
	 */
	void getDir(String path) {
		File folder = new File(path);
		// A cancelled AsyncTask skips onPostExecute, so a late result from the old folder cannot
		// overwrite the new listing.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		setTitle(folder.getPath());
		loadTask = new LoadTaskHolder(this);
		// An AsyncTask can execute only once, so each listing gets a new task.
		loadTask.execute(folder);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entry = entries.getItem(position);
		// Clicks on files (level 0) do nothing. Only folders open.
		if (entry.level == 1) {
			// Posted, so it runs after this click callback returns.
			parent.post(new FolderClickRunnable(this, entry, parent));
		}
	}

	/**
	 * Reads a folder's entries into Entity rows: title is the name, source the path, level 1 a
	 * folder and 0 a file.
	 */
	static final class LoadTaskHolder extends AsyncTask<File, Void, List<Entity>> {
		final FolderBrowser folderBrowser;
		private ProgressDialog dialog;

		LoadTaskHolder(FolderBrowser folderBrowser) {
			this.folderBrowser = folderBrowser;
		}

		@Override
		protected void onPreExecute() {
			Context context = folderBrowser.getContext();
			dialog = new ProgressDialog(context);
			dialog.setTitle(context.getString(R.string.PleaseWait));
			// Back does not dismiss the dialog. Only the Cancel button stops the load.
			dialog.setCancelable(false);
			dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new FolderLoadCancelListener(this));
			dialog.show();
		}

		@Override
		protected List<Entity> doInBackground(File... folder) {
			List<Entity> rows = new ArrayList<Entity>();
			// listFiles returns null for a missing or unreadable folder, and the listing is then
			// empty.
			File[] files = folder[0].listFiles();
			// isCancelled is checked for each row, so a cancel stops a long listing early.
			for (int i = 0; files != null && i < files.length && !isCancelled(); i++) {
				Entity row = new Entity();
				row.title = files[i].getName();
				row.source = files[i].getPath();
				row.level = files[i].isDirectory() ? 1 : 0;
				rows.add(row);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(List<Entity> rows) {
			dialog.dismiss();
			// Cleared first, so no rows from the previous folder remain.
			folderBrowser.entries.clear();
			folderBrowser.entries.addAll(rows);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the dialog must also be dismissed here.
			dialog.dismiss();
		}
	}
}
