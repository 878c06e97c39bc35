package com.evdaria.chromecastapps;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Tests reachability by probing a few endpoints in order on one background thread, then reports
 * the result on the main thread.
 */
public class CheckInternetAsync {

    public interface CheckInternetListener {
        void onInternetFound();
        void onInternetNotFound();
    }

    private ExecutorService executor;
    private volatile CheckInternetListener listener;
    private Future<?> future;
    private Handler mainHandler;
    private boolean isTerminated = false;

    public CheckInternetAsync(CheckInternetListener listener) {
        this.listener = listener;
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private boolean checkInternetConnection() {
        // The first endpoint that succeeds ends the check. Each probe has a 5-second connect
        // timeout. A host without these servers (the tests, the start command) names its own
        // endpoints, comma separated, in the system property "internet_check_urls".
        String[] url_sources = System.getProperty("internet_check_urls",
                "https://clients3.google.com/generate_204,https://www.google.com,https://www.cloudflare.com").split(",");

        for (String url_source : url_sources) {
            HttpURLConnection httpUrlConnection = null;
            try {
                // add a random parameter to encourage no-cache
                String random = "?rnd=" + Math.random()*1000d ;
                URL url = new URL(url_source + random);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setRequestProperty("User-Agent", "Android");
                httpUrlConnection.setRequestProperty("Connection", "close");
                httpUrlConnection.setConnectTimeout(5000);
                httpUrlConnection.connect();
                // This endpoint counts only when it returns 204 with an empty body, so an
                // intercepted response that serves a page does not pass.
                if(url_source.contains("generate_204")) {
                    if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT
                            && httpUrlConnection.getContentLength() == 0) {
                        return true;
                    }
                } else {
                    if(httpUrlConnection.getResponseCode() >= 200
                            && httpUrlConnection.getResponseCode() < 300) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Ignore individual failures, try the next endpoint in the list
            } finally {
                // Closes the response stream and releases the socket, whatever the result.
                if (httpUrlConnection != null) httpUrlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Calls after terminate are ignored. Each call queues another check on the same single thread.
     */
    public void execute() {
        if (isTerminated) return;

        future = executor.submit(() -> {
            if (isTerminated) return;

            final boolean internetFound = checkInternetConnection();
            // Copied to a local variable because terminate sets the field to null.
            final CheckInternetListener currentListener = listener;
            if (currentListener != null && !isTerminated) {
                // Post to main thread to ensure UI updates are safe
                mainHandler.post(() -> {
                    // Checked again because terminate may run after the post and before this
                    // runnable executes.
                    if (currentListener != null && !isTerminated) {
                        if (internetFound) {
                            currentListener.onInternetFound();
                        } else {
                            currentListener.onInternetNotFound();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels any running probe with an interrupt and shuts down the executor, so this instance
     * cannot run further checks.
     */
    public void terminate() {
        isTerminated = true;

        if (future != null) {
            future.cancel(true);
        }

        if (executor != null) {
            executor.shutdown();
        }

        listener = null;
        mainHandler = null;
    }
}
