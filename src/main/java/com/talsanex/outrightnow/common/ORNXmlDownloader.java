/*
 * Downloads XML over HTTP GET off the main thread and parses it into a caller-supplied
 * ORNXmlParsableObject, reporting the result through a delegate. MakeRequest wraps the URL, target
 * object and delegate in a Request, tracks it in mRequests and runs it on an AsyncTask. The
 * background step fetches and parses; onPostExecute then calls the delegate and drops the request
 * from the list. CancelRequest cancels the task and removes the request itself, since a cancelled
 * AsyncTask does not reach onPostExecute.
 */
package com.talsanex.outrightnow.common;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ORNXmlDownloader {

    // implemented as a singleton
    static private ORNXmlDownloader instance = null;

    protected ORNXmlDownloader() {
    }

    // used to get at instance
    static public ORNXmlDownloader GetInstance() {
        if ( instance == null ) {
            instance = new ORNXmlDownloader();
        }
        return instance;
    }


    public interface XmlDownloadDelegate {
        public void XmlDownloadDidFinish( int rid, ORNXmlParsableObject object );
        public void XmlDownloadDidFail( int rid, Exception error );
    }

    private class Request {
        public int requestId = 0;
        String url = null;
        RequestTask task = null;
        ORNXmlParsableObject object = null;
        XmlDownloadDelegate delegate = null;
        Exception error = null;
    }

    private class RequestTask extends AsyncTask<Request,Void,Request> {
        @Override
        protected Request doInBackground(Request... params) {
            Request request = params[0];
            HttpURLConnection connection = null;

            try {
                URL url = new URL( request.url);
                connection = (HttpURLConnection) url.openConnection();

                // Both timeouts are in milliseconds, so 300000 gives five minutes to connect and
                // five minutes for each read.
                connection.setReadTimeout(300000);
                connection.setConnectTimeout(300000);
                connection.setRequestMethod("GET");

                connection.connect();

                InputStream data = connection.getInputStream();

                // When the task was cancelled while waiting for the response, parsing is skipped
                // and null is returned, which onPostExecute ignores.
                if ( this.isCancelled() ) {
                    request = null;
                } else {
                    ORNXmlParser parser = new ORNXmlParser(request.object);
                    // Parse failures land in request.error just like connection exceptions, so the
                    // delegate learns of both through XmlDownloadDidFail.
                    if ( !parser.Parse(data) ) request.error = parser.GetError();
                }
            } catch (Exception e) {
                request.error = e;
            } finally {
                // Also closes the response stream.
                if ( connection != null ) connection.disconnect();
            }
            return request;
        }

        /**
         * Runs on the main thread; a set error takes precedence, so an object that failed partway
         * through parsing is never reported as finished.
         */
        protected void onPostExecute( Request request ) {
            if ( request != null ) {
                if ( request.error != null ) {
                    request.delegate.XmlDownloadDidFail(request.requestId, request.error);
                } else {
                    request.delegate.XmlDownloadDidFinish(request.requestId, request.object);
                }
                RemoveRequest( request );
            }
        }
    }

    ArrayList<Request> mRequests = new ArrayList<Request>();
    int mNextRid = 1;

    public int MakeRequest( String url, ORNXmlParsableObject object, XmlDownloadDelegate delegate ) {
        Request request = new Request();

        // Ids start at 1 and rise by one per call, so each request made through the singleton gets
        // a distinct id.
        request.requestId = mNextRid++;
        request.url = url;
        request.object = object;
        request.delegate = delegate;

        request.task = new RequestTask();
        // Added before execute so the request is already listed when onPostExecute or
        // CancelRequest looks it up.
        mRequests.add(request);
        request.task.execute(request);
        return request.requestId;
    }

    public void CancelRequest( int rid ) {
        int index = FindRequest(rid);
        // the request may already have finished and been removed
        if ( index < 0 ) return;
        Request request = mRequests.get(index);
        // Passing true allows the running download to be interrupted, and the task then ends
        // without calling the delegate.
        request.task.cancel(true);
        mRequests.remove(index);
    }

    private int FindRequest( int rid ) {
        for ( int i = 0; i < mRequests.size(); i++ ) {
            Request request = mRequests.get(i);
            if ( request.requestId == rid ) {
                return i;
            }
        }
        return -1;
    }

    private void RemoveRequest( Request request ) {
        int index = FindRequest(request.requestId);
        mRequests.remove(index);
    }
}
