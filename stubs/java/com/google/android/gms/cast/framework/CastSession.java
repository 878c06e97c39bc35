// Stand-in for Google Play services' com.google.android.gms.cast.framework.CastSession: a session
// with the simulated receiver device. The device runs the app's receiver: it answers the messages
// sent on the app's channel with its status, delivered on the main looper.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession extends Session {

    private static final String TAG = "CastStandIn";
    /** Length in seconds the simulated device gives every video it plays. */
    private static final int VIDEO_SECONDS = 600;
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_NOT_CONNECTED = 1;

    private final CastDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<>();
    private boolean connected = true;

    // Receiver state: what is loaded (null when idle), whether it plays, and the position in
    // seconds taken at positionTime (uptime millis).
    private String contentId;
    private boolean playing;
    private int position;
    private long positionTime;
    private String lastNamespace;

    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            contentId = null;
            moveTo(0, false);
            answer(lastNamespace, "ENDED");
        }
    };

    CastSession(CastDevice device) {
        this.device = device;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callbacks) throws IOException {
        if (!connected) {
            throw new IOException("Session is not connected");
        }
        channels.put(namespace, callbacks);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        channels.remove(namespace);
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        if (!connected) {
            return new PendingResult<>(new Status(STATUS_NOT_CONNECTED));
        }
        // The message never leaves the process: the simulated receiver runs it before this returns
        // and posts its answer to the main looper, whereas the SDK sends it to the device.
        receive(namespace, message);
        return new PendingResult<>(new Status(STATUS_SUCCESS));
    }

    void disconnect() {
        connected = false;
        mainHandler.removeCallbacks(videoEnd);
    }

    /** The receiver app: runs one command, then answers its status on the same channel. */
    private void receive(String namespace, String message) {
        Log.d(TAG, device.getFriendlyName() + " received: " + message);
        lastNamespace = namespace;
        String[] data = message.split("\\|");
        switch (data[0]) {
            case "PLAY":
                contentId = data[1];
                moveTo(Integer.parseInt(data[2]), true);
                break;
            case "PLAYURL":
                contentId = message.substring("PLAYURL|".length());
                moveTo(0, true);
                break;
            case "PAUSE":
                moveTo(currentPosition(), false);
                break;
            case "RESUME":
                moveTo(currentPosition(), contentId != null);
                break;
            case "BACK":
                moveTo(currentPosition() - Integer.parseInt(data[1]), playing);
                break;
            case "SEEK":
                moveTo(Integer.parseInt(data[1]), playing);
                break;
            case "STOP":
                contentId = null;
                moveTo(0, false);
                break;
            case "CURRENTPLAYINGSTATUS":
                break;
            default:
                return;
        }
        if (contentId == null) {
            answer(namespace, "ENDED");
        } else {
            answer(namespace, (playing ? "PLAYING|" : "PAUSED|") + currentPosition() + "|" + VIDEO_SECONDS + "|" + contentId);
        }
    }

    private int currentPosition() {
        if (!playing) {
            return position;
        }
        return Math.min(VIDEO_SECONDS, position + (int) ((SystemClock.uptimeMillis() - positionTime) / 1000));
    }

    private void moveTo(int seconds, boolean play) {
        position = Math.max(0, Math.min(VIDEO_SECONDS, seconds));
        positionTime = SystemClock.uptimeMillis();
        playing = play;
        mainHandler.removeCallbacks(videoEnd);
        if (play) {
            // Example: a play from 450 s posts videoEnd (600 - 450) * 1000 = 150000 ms later,
            // which clears the content, stops playback and answers ENDED on the last channel used.
            mainHandler.postDelayed(videoEnd, (VIDEO_SECONDS - position) * 1000L);
        }
    }

    private void answer(final String namespace, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback callback = channels.get(namespace);
                if (connected && callback != null) {
                    callback.onMessageReceived(device, namespace, message);
                }
            }
        });
    }
}
