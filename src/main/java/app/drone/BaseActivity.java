/*
 * onCreate builds the dialog from whatever parts the ACRA config sets. onClick then sends or
 * deletes the report named in the launching intent, and onDismiss ends the activity however the
 * dialog closes.
 */
package app.drone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * The crash dialog (DIALOG mode): shows the config's title, text and comment prompt for the report
 * that ErrorReporter saved. OK sends the report with the comment, Cancel deletes it.
 */
public class BaseActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Cleared on the first click, so a report is sent or deleted only once.
	 */
	private String reportFileName;

	private EditText comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportFileName = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_FILE);
		// Without a report file name there is nothing to show, so the activity ends before it
		// builds any view.
		if (reportFileName == null) {
			finish();
			return;
		}
		AcraConfig config = ACRA.getConfig();

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		// This is 10 density-independent pixels; at density 2.0 the padding is 20 pixels.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		// A resource id of 0 means the config leaves that part out.
		if (config.textResId() != 0) {
			TextView text = new TextView(this);
			text.setText(config.textResId());
			content.addView(text);
		}
		if (config.commentPromptResId() != 0) {
			TextView prompt = new TextView(this);
			prompt.setText(config.commentPromptResId());
			content.addView(prompt);
			// The comment box exists only when there is a prompt; otherwise comment stays null and
			// no comment is sent.
			comment = new EditText(this);
			content.addView(comment);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (config.titleResId() != 0) {
			builder.setTitle(config.titleResId());
		}
		builder.setIcon(config.dialogIconResId());
		builder.setView(content);
		// The platform's OK and Cancel labels are used when the config gives no button text.
		builder.setPositiveButton(config.positiveButtonResId() != 0 ? config.positiveButtonResId() : android.R.string.ok, this);
		builder.setNegativeButton(config.negativeButtonResId() != 0 ? config.negativeButtonResId() : android.R.string.cancel, this);
		AlertDialog dialog = builder.create();
		// Closing with back calls no onClick, so the report is neither sent nor deleted; the
		// activity still ends here.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String fileName = reportFileName;
		reportFileName = null;
		if (which != DialogInterface.BUTTON_POSITIVE) {
			ErrorReporter.deleteReport(getApplicationContext(), fileName);
			return;
		}
		final String userComment = comment != null ? comment.getText().toString() : null;
		final android.content.Context app = getApplicationContext();
		// Sending runs on its own thread, so the dialog closes without waiting for it.
		new Thread() {
			@Override
			public void run() {
				ErrorReporter.sendReport(app, fileName, userComment);
			}
		}.start();
		// The toast uses the config's okButtonResId as its text and shows without waiting for the
		// send.
		int okToast = ACRA.getConfig().okButtonResId();
		if (okToast != 0) {
			Toast.makeText(app, okToast, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
