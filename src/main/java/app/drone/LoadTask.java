package app.drone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import daltezo.ARDrone.R;

/**
 * Downloads url[0] into the file at url[1] while a horizontal progress dialog shows the percentage
 * done. The task is stopped through the dialog's Cancel button.
 */
public final class LoadTask extends AsyncTask {
    private Activity activity = null;
    ProgressDialog dialog;
    String filePath = "";
    BooleanCallback owner;
    private String message;
    Handler handler = new Handler();

    @Override
    protected final Object doInBackground(Object params[])
    {
        return downloadFile((String[])params);
    }

    protected final void onCancelled()
    {
        runOnUiThread(new DeleteFileRunnable(this));
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // No bytes read means the download failed: the partial file is removed and false reported.
        runOnUiThread(((Long)result).longValue() > 0 ? new DismissDialogRunnable(this) : new DeleteFileRunnable(this));
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        try
        {
            dialog = new ProgressDialog(activity);
            // The horizontal style shows the values passed to setProgress as a bar.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(message);
            // The back key cannot dismiss the dialog. The negative button is the only way to
            // cancel.
            dialog.setCancelable(false);
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new CancelTaskClickListener(this, this));
            dialog.setTitle(activity.getString(R.string.PleaseWait));
            dialog.show();
            return;
        }
        catch (Exception e)
        {
            Log.e("HTTPDown", "Failed to show download dialog!");
        }
        // Reached only when showing the dialog failed. The null dialog makes later progress
        // updates throw, and that exception is caught and logged.
        dialog = null;
    }

    @Override
    protected final void onProgressUpdate(Object progress[])
    {
        Long[] values = (Long[])progress;
        try
        {
            // values[0] is a whole percentage from 0 to 100.
            dialog.setProgress((int)values[0].longValue());
            return;
        }
        catch (Exception e)
        {
            Log.e("HTTPDown", "Failed to show download progress!");
        }
    }

    public LoadTask(Activity activity, BooleanCallback owner, String message)
    {
        super();
        this.activity = activity;
        this.owner = owner;
        this.message = message;
    }

    private void runOnUiThread(Runnable runnable)
    {
        boolean onMainThread;
        // On the main thread the runnable runs at once. On any other thread it is handed to
        // UiDispatchThread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            onMainThread = true;
        } else
        {
            onMainThread = false;
        }
        if (onMainThread)
        {
            runnable.run();
            return;
        } else
        {
            (new UiDispatchThread(this, runnable)).start();
            return;
        }
    }

    /**
     * Returns the number of bytes read. Returns 0 when cancelled mid-download, and on any exception
     * (which it logs).
     */
    private Long downloadFile(String...url) {

        long total = 0;
        try
        {
            URL fileUrl = new URI(url[0]).toURL();
            filePath = url[1];
            URLConnection conection = fileUrl.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();


            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(fileUrl.openStream());

            // Output stream to write file
            OutputStream output = new FileOutputStream(filePath);

            byte data[] = new byte[1024];

            int count;
            while ((count = input.read(data)) != -1) {

                // Cancellation is checked once per 1024-byte chunk. Both streams are closed before
                // returning.
                if(isCancelled()){
                    Log.d("HTTPDown", "download http file cancelled!");
                    output.close();
                    input.close();

                    return 0L;
                }
                // Multiplying before dividing keeps long precision: after 524288 of 1048576 bytes,
                // 100 * 524288 / 1048576 = 50.
                total += count;
                // publishing the progress, when the server gave the length....
                if (lenghtOfFile > 0)
                    publishProgress(new Long[]{100 * total / lenghtOfFile});

                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
        	Log.e("HTTPDown", "downloadHttpFile failed!");
        	total = 0;
        }
	return total;
    }
}
