/*
 * Downloads a URI into an existing file from an AsyncTask background thread and reports through
 * the caller's DownloadListener under a random task id. It checks the file, truncates it, calls
 * onStarted, then runs the streaming request. On HTTP 200 a separate thread writes the body and
 * reports completion or error, so doInBackground returns before the file is written. Other
 * statuses and request failures delete the file and report the error at once.
 */
package com.selvanor.app.dal.webServices.download;

import android.os.AsyncTask;

import com.selvanor.app.dal.webServices.exceptions.WebApiException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * One-off download into an existing file. Outcomes arrive only through the listener, which must be
 * non-null. A failed download deletes the file, so no empty or partial copy is taken for a whole
 * one later.
 */
public class DownloadTask extends AsyncTask
{
    private File mDestinationFile;
    private DownloadListener mDownloadListener;
    /**
     * A fresh UUID for each task, given to the client so that progress statuses from this download
     * carry it.
     */
    private String mTaskId = UUID.randomUUID().toString();
    private String mSourceUri;

    public DownloadTask(String sourceUri, File destinationFile, DownloadListener downloadListener)
    {
        mSourceUri = sourceUri;
        mDestinationFile = destinationFile;
        mDownloadListener = downloadListener;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        try
        {
            if (mDestinationFile == null || !mDestinationFile.getAbsoluteFile().exists())
                throw new FileNotFoundException("Destination file is null or is not created");

            // Truncate the destination file before downloading
            PrintWriter writer = new PrintWriter(mDestinationFile);
            writer.print("");
            writer.close();

            FileDownloadClient client = new FileDownloadClient(mTaskId, mDownloadListener);

            // Fires after the file checks pass but before the request, so a missing file produces
            // only onError.
            mDownloadListener.onStarted();

            final Response<ResponseBody> response = client.getService().downloadFile(mSourceUri).execute();

            if (response.code() == HttpURLConnection.HTTP_OK)
            {
                // Listener calls from this thread run off both the UI thread and the AsyncTask
                // thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            writeResponseBodyToDisk(response.body(), mDestinationFile);
                            mDownloadListener.onDownloadCompleted(mDestinationFile);
                        }
                        catch (IOException e)
                        {
                            mDestinationFile.delete();
                            mDownloadListener.onError(e);
                        }

                    }
                }).start();
            }
            else
                throw new WebApiException(response.code(), response.message());
        }
        catch (IOException exception)
        {
            if (mDestinationFile != null)
                mDestinationFile.delete();
            mDownloadListener.onError(exception);
        }
        catch (WebApiException exception)
        {
            // No null check is needed here: a null file throws FileNotFoundException before the
            // request and lands in the IOException branch.
            mDestinationFile.delete();
            mDownloadListener.onError(exception);
        }

        // The result is always null; callers learn the outcome only from the listener.
        return null;
    }

    /**
     * Same copy loop as in DownloadJob: 4096-byte chunks until -1, and a null body is an
     * IOException, so the caller deletes the file.
     */
    private void writeResponseBodyToDisk(ResponseBody body, File fileToWrite) throws IOException
    {
        if (body != null)
        {
            byte[] buffer = new byte[4096];
            InputStream inputStream = body.byteStream();
            OutputStream outputStream = new FileOutputStream(fileToWrite);
            while (true)
            {
                int read = inputStream.read(buffer);
                if (read == -1)
                    break;
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();
        }
        else
        {
            throw new IOException("Empty response body from server");
        }
    }
}
