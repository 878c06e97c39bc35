/*
 * Keeps a single app-wide link to a Cast receiver. It registers a session listener with the Cast
 * framework, opens a custom message channel on each started or resumed session, sends plain-text
 * commands through it and parses the receiver's pipe-separated status replies. Incoming status is
 * cached in the instance fields and passed to one ChromecastManagerListener, while
 * PlayingChromecastService is started or stopped alongside playback commands and session changes.
 * getInstance(Application) must run before getInstance() or the static send methods, since those
 * read the shared instance directly; terminate() clears it so the next getInstance(Application)
 * builds a fresh one.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.AppArticleDao;
import com.evdaria.chromecastapps.DB.OurDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ChromecastManager {

    // -- Static Constants ---

    public static final String CHECK_CHROMECAST_TAG = "check_chromecast";

    /**
     * Values returned by getConnectionStatus; -1 means no CastContext was ever obtained.
     */
    public static final int CAST_NULL = -1;
    public static final int CAST_CONNECTED = 1;
    public static final int CAST_DISCONNECTED = 2;

    /**
     * Playback states kept in playing_status; 3 to 5 do not overlap the connection or session
     * codes, and -1 is the state before any receiver report.
     */
    public static final int CONTENT_NULL = -1;
    public static final int CONTENT_PLAYING = 3;
    public static final int CONTENT_PAUSED = 4;
    public static final int CONTENT_ENDED = 5;

    /**
     * Session states kept in session_status by notifyNewSessionStatus and read through
     * getSessionStatus.
     */
    public static final int SESSION_NULL = -1;
    public static final int SESSION_ENDED = 6;
    public static final int SESSION_STARTED = 7;


    // -- Static Variables

    public static boolean chromecast_available = false;
    public static final String NEW_STATUS = "new_status";
    public static final String NEW_PROGRESS = "progress";


    // -- Reference to singleton --

    private static ChromecastManager instance = null;


    // -- Cast vars
    private Application context;
    /**
     * Set only in startCastBehaviour, so it stays null when Play services are missing.
     */
    private String cast_name_space;
    private CastContext mCastContext;
    private SessionManager mSessionManager;
    private SessionManagerListener<Session> mSessionManagerListener;
    /**
     * Session used by sendMessage; it is set when a session starts or resumes and cleared by
     * terminate, and while it is null messages are logged but not sent.
     */
    private CastSession mCastSession;


    // -- Player variables

    private int playing_status = CONTENT_NULL;
    private int session_status = SESSION_NULL;
    /**
     * Last progress and duration reported by the receiver, replayed to a newly set listener by
     * setListener.
     */
    private int last_playing_progress = 0;
    private int duration = 0;
    /**
     * The next_* fields come from setChromecastPlayerData or the article lookup and feed the
     * service and big-player extras; current_youtube_id is what getCurrentYoutubeId reports.
     */
    private String current_youtube_id, next_youtube_id, next_icon_url, next_title;

    // -- listener

    private ChromecastManagerListener listener;


    // -- Preparer

    private ChromecastManager(Application context){
        this.context = context;
    }

    /**
     * Method that expects to get the context in the first usage
     * @param context
     * @return
     */
    public static ChromecastManager getInstance(Application context){
        // The context is used only on the first call; later calls return the existing instance and
        // ignore the argument, and Cast setup is tried only when Play services report SUCCESS.
        if (instance == null){
            instance = new ChromecastManager(context);
            chromecast_available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            if (chromecast_available){
                try{
                    instance.startCastBehaviour();
                }catch (Exception e){
                    // A failed setup still returns the instance, but with Cast marked unavailable.
                    Log.d("apps_guides", e.toString());
                    chromecast_available = false;
                }
            }
        }
        return instance;
    }

    /**
     * Method that makes sure that there is a context stored
     * @return
     */
    public static ChromecastManager getInstance(){
        // Throws until getInstance(Application) has run, and again after terminate() has cleared
        // the instance.
        if (instance == null){
            throw new RuntimeException("Must define application context in the first getinstance request (recommended in the application onCreate)");
        }else{
            return instance;
        }
    }


    // -- Player Stuff

    private void startCastBehaviour(){

        // For example, a package name of com.example.app gives urn:x-cast:com.example.app, the
        // namespace used for both sending and receiving messages.
        cast_name_space = "urn:x-cast:" + context.getPackageName();

        mCastContext = CastContext.getSharedInstance(context);
        mSessionManager = mCastContext.getSessionManager();
        // Maps framework session events to SESSION_STARTED or SESSION_ENDED: start and resume
        // re-register the channel and store the session, while end, failed start, failed resume
        // and suspension also stop the playing service.
        mSessionManagerListener = new SessionManagerListener<Session>(){

            @Override
            public void onSessionEnded(Session session, int error) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                // The session is stored before listeners are told, so a listener reacting to
                // SESSION_STARTED can already send messages through mCastSession.
                setCastSession(ChromecastManager.this, getChannelledCastSession(ChromecastManager.this));
                notifyNewSessionStatus(SESSION_STARTED);
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                setCastSession(ChromecastManager.this, getChannelledCastSession(ChromecastManager.this));
                notifyNewSessionStatus(SESSION_STARTED);
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }

            @Override
            public void onSessionStarting(Session session) {

            }

            @Override
            public void onSessionEnding(Session session) {
                // Sends STOP while mCastSession still points at the closing session, then stops
                // the playing service.
                sendCastStop();
            }

            @Override
            public void onSessionResuming(Session session, String sessionId) {

            }

            @Override
            public void onSessionSuspended(Session session, int error) {
                notifyNewSessionStatus(SESSION_ENDED);
                stopPlayingService();
            }
        };
        // Without this registration no session events reach the manager and mCastSession is never
        // set.
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
    }

    private int getPlayingLastProgess() {
        return last_playing_progress;
    }

    private int getSessionStatus() {
        return session_status;
    }

    // -- Display Activity

    public static void startBigPlayer(Activity activity) {
        // Opens the full-screen player only when all three next_* values are set; otherwise
        // nothing happens.
        if (instance != null && instance.next_youtube_id != null && instance.next_title != null && instance.next_icon_url != null) {
            Intent i = new Intent(activity, FullScreenPlayerActionBarActivity.class);
            i.putExtra("yt_id", instance.next_youtube_id);
            i.putExtra("post_icon_url", instance.next_icon_url);
            i.putExtra("post_title", instance.next_title);

            // The same three values are also saved to preferences under the same keys as the
            // intent extras.
            AsyncPreferences.getInstance(activity.getApplication()).putString("yt_id", instance.next_youtube_id);
            AsyncPreferences.getInstance(activity.getApplication()).putString("post_icon_url", instance.next_icon_url);
            AsyncPreferences.getInstance(activity.getApplication()).putString("post_title", instance.next_title);

            activity.startActivity(i);
            // A failure of the transition animation is ignored because the activity has already
            // been started.
            try {
                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }catch (Exception ex){

            }
        }
    }


    // -- Communication Channel

    /**
     * Method that creates the communication channel
     * @return
     */
    private CastSession getCastCustomChannelSession(){

        //Define Message Channel
        CustomCommunicationChannel mMessageChannel = new CustomCommunicationChannel(this);
        //Start Communication
        CastSession mSession = mSessionManager.getCurrentCastSession();
        // Registers the channel on whatever session is current now; on IOException the error is
        // logged and the session is still returned, without a channel.
        try {
            mSession.setMessageReceivedCallbacks(cast_name_space, mMessageChannel);
        } catch (IOException e) {
            Log.e("apps_guides", "Exception while creating channel", e);
        }
        return mSession;
    }

    /**
     * Handles receiver replies such as PLAYING|42|300|abc. It holds the manager weakly, so replies
     * that arrive after the manager has been collected are dropped.
     */
    static class CustomCommunicationChannel implements Cast.MessageReceivedCallback{

        private final WeakReference<ChromecastManager> managerRef;

        CustomCommunicationChannel(ChromecastManager manager){
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            ChromecastManager manager = managerRef.get();
            if (manager == null){
                return;
            }
            // PAUSED and PLAYING need at least four fields with integers in the second and third;
            // for PLAYING|42|300|abc the listener gets progress 42 and duration 300, and abc goes
            // to the article lookup. Unknown status words are ignored.
            String[] data = message.split("\\|");
            Log.d("apps_guides", "onMessageReceived: " + message);
            switch (data[0]){
                case "PAUSED":{
                    forwardPlayingStatus(manager, CONTENT_PAUSED, Integer.parseInt(data[1]), Integer.parseInt(data[2]), data[3]);
                    break;
                }
                case "PLAYING":{
                    forwardPlayingStatus(manager, CONTENT_PLAYING, Integer.parseInt(data[1]), Integer.parseInt(data[2]), data[3]);
                    break;
                }
                case "ENDED":{
                    // The receiver's end stops the playing service, whether or not a screen listens.
                    manager.stopPlayingService();
                    // ENDED carries no numbers, so progress and duration are reset to 0 and no id
                    // is looked up.
                    forwardPlayingStatus(manager, CONTENT_ENDED, 0, 0, null);
                    break;
                }
                default:{
                    break;
                }
            }

        }
    }

    /**
     * Method that sends a message to the receiver
     * @param text
     */
    private void sendMessage(String text){

        Log.d("apps_guides", "Sending message: " + text);
        // Failures, whether thrown or reported through the result callback, are only logged and
        // the message is not retried.
        if (mCastSession != null) {
            try {
                mCastSession.sendMessage(cast_name_space, text)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status result) {
                                if (!result.isSuccess()) {
                                    Log.e("apps_guides", "Sending message failed");
                                }
                            }
                        });
            }catch (Exception e){
                Log.e("apps_guides", "Exception while sending message", e);
            }

        }
    }


    // -- Listener Update

    private void notifyNewPlayingStatus(int playing_status, int last_playing_progress, int duration, String youtubeId){
        // Cached values are updated before the listener is called, so setListener can later replay
        // them.
        this.playing_status = playing_status;
        this.last_playing_progress = last_playing_progress;
        this.duration = duration;
        // The lookup runs only while no title is known and the receiver supplied an id. The
        // article with that id is loaded through AppArticleDao.AsyncRequest; if it is found, it
        // becomes the next item and the current id, and the playing service is started with its
        // details. A missing article changes nothing.
        if (next_title == null && youtubeId != null) {
            final ChromecastManager manager = this;
            new AppArticleDao.AsyncRequest(new AppArticleDao.AsyncListener(){
                @Override
                public Object dbOperation() {
                    super.dbOperation();
                    return OurDatabase.getDatabase(getContext(manager)).appArticleDao().getArticleByYoutubeId(youtubeId);
                }

                @Override
                public void onExecuted(Object object) {
                    super.onExecuted(object);

                    if (object != null && object instanceof AppArticle){
                        AppArticle article = (AppArticle) object;
                        setChromecastPlayerData(article.youtubeId, article.thumbnail, article.title);
                        setCurrentYoutubeId(manager, article.youtubeId);

                        Intent serviceIntent = new Intent(getContext(manager), PlayingChromecastService.class);
                        serviceIntent.putExtra("yt_id", getNextYoutubeId(manager));
                        serviceIntent.putExtra("post_icon_url", getNextIconUrl(manager));
                        serviceIntent.putExtra("post_title", getNextTitle(manager));
                        getContext(manager).startService(serviceIntent);
                    }
                }
            }).execute();
        }
        // Without a listener the state is only cached. PLAYING and PAUSED pass progress and
        // duration, ENDED passes nothing, and other codes such as CONTENT_NULL are not forwarded.
        if (listener != null){
            switch (playing_status){
                case CONTENT_PLAYING:{
                    listener.onContentPlaying(last_playing_progress, duration);
                    break;
                }
                case CONTENT_PAUSED:{
                    listener.onContentPaused(last_playing_progress, duration);
                    break;
                }
                case CONTENT_ENDED:{
                    listener.onContentEnded();
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    /**
     * On SESSION_ENDED, playing_status becomes CONTENT_ENDED only inside the listener branch, so
     * with no listener the previous playing state is kept.
     */
    private void notifyNewSessionStatus(int session_status){
        this.session_status = session_status;
        if (listener != null){
            switch (session_status){
                case SESSION_STARTED:{
                    listener.onSessionStarted();
                    break;
                }
                case SESSION_ENDED:{
                    this.playing_status = CONTENT_ENDED;
                    listener.onSessionEnded();
                    break;
                }
                default:{
                    break;
                }
            }
        }
    }

    /**
     * Lets the nested channel class drive the manager's private update path through an explicit
     * reference.
     */
    private static void forwardPlayingStatus(ChromecastManager manager, int playingStatus, int lastPlayingProgress, int duration, String youtubeId) {
        manager.notifyNewPlayingStatus(playingStatus, lastPlayingProgress, duration, youtubeId);
    }

    private static Application getContext(ChromecastManager manager){
        return manager.context;
    }

    private static String getNextYoutubeId(ChromecastManager manager) {
        return manager.next_youtube_id;
    }

    private static String getNextIconUrl(ChromecastManager manager) {
        return manager.next_icon_url;
    }

    private static String getNextTitle(ChromecastManager manager) {
        return manager.next_title;
    }



    // -- Class Management

    public void setListener(ChromecastManagerListener listener){
        // Replays the cached state first, passing a null id so no article lookup starts, then asks
        // the receiver for CURRENTPLAYINGSTATUS so the listener is refreshed when the reply
        // arrives.
        this.listener = listener;
        notifyNewPlayingStatus(getPlayingStatus(), getPlayingLastProgess(), getPlayingDuration(), null);
        requestCurrentPlayingStatus();
    }

    /**
     * Detaches from the Cast framework and drops the singleton; afterwards getInstance() throws
     * until getInstance(Application) runs again.
     */
    public void terminate(){

        try {
            // Without a current session, or without Cast setup (Play services unavailable, or
            // setup threw), there is no channel to remove.
            if (mSessionManager != null && mSessionManager.getCurrentCastSession() != null) {
                mSessionManager.getCurrentCastSession().removeMessageReceivedCallbacks(cast_name_space);
            }
        } catch (IOException e) {
            Log.e("apps_guides", "Exception while removing channel", e);
        }
        if (mSessionManager != null) {
            // Removing the session listener stops further session callbacks from reaching this
            // instance.
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        }
        mCastSession = null;
        listener = null;

        // Destroy internal instance
        instance = null;
    }

    public int getPlayingDuration() {
        return duration;
    }

    public int getPlayingStatus(){
        return playing_status;
    }

    // -- Action Methods

    // - Playing
    public void requestCurrentPlayingStatus(){
        // Goes through the shared instance rather than this, so the singleton must still be set.
        instance.sendMessage("CURRENTPLAYINGSTATUS");
    }

    /**
     * Sends PLAY|id|seek, for example PLAY|abc|30, and records the id as current. The service
     * extras come from the next_* fields, not from the youtubeId argument.
     */
    public static void sendCastPlay(String youtubeId, int seekTo){
        instance.current_youtube_id = youtubeId;
        instance.sendMessage("PLAY|" + youtubeId + "|" + Integer.toString(seekTo));
        Intent serviceIntent = new Intent(instance.context, PlayingChromecastService.class);
        serviceIntent.putExtra("yt_id", instance.next_youtube_id);
        serviceIntent.putExtra("post_icon_url", instance.next_icon_url);
        serviceIntent.putExtra("post_title", instance.next_title);
        instance.context.startService(serviceIntent);
    }

    /**
     * Sends PLAYURL|url. Unlike sendCastPlay, the URL itself is stored as the current id and
     * passed to the service as yt_id.
     */
    public static void sendCastPlayUrl(String postUrl){
        instance.current_youtube_id = postUrl;
        instance.sendMessage("PLAYURL|" + postUrl);
        Intent serviceIntent = new Intent(instance.context, PlayingChromecastService.class);
        serviceIntent.putExtra("yt_id", postUrl);
        serviceIntent.putExtra("post_icon_url", instance.next_icon_url);
        serviceIntent.putExtra("post_title", instance.next_title);
        instance.context.startService(serviceIntent);
    }

    /**
     * RESUME and PAUSE also pass a command extra to the playing service so its state follows the
     * receiver.
     */
    public static void sendCastResume(){
        instance.sendMessage("RESUME");
        Intent serviceIntent = new Intent(instance.context, PlayingChromecastService.class);
        serviceIntent.putExtra("command", "resume");
        instance.context.startService(serviceIntent);
    }

    public static void sendCastPause(){
        instance.sendMessage("PAUSE");
        Intent serviceIntent = new Intent(instance.context, PlayingChromecastService.class);
        serviceIntent.putExtra("command", "pause");
        instance.context.startService(serviceIntent);
    }

    /**
     * BACK and SEEK only message the receiver and leave the playing service untouched.
     */
    public static void sendCastBack(int backTime){
        instance.sendMessage("BACK|" + Integer.toString(backTime));
    }

    public static void sendCastSeek(int position){
        instance.sendMessage("SEEK|" + Integer.toString(position));
    }

    public static void sendCastStop(){
        instance.sendMessage("STOP");
        instance.stopPlayingService();
    }

    /**
     * Stops the service through the shared instance's context; stopService on a service that is
     * not running just returns false.
     */
    private void stopPlayingService(){
        Intent serviceIntent = new Intent(instance.context, PlayingChromecastService.class);
        instance.context.stopService(serviceIntent);
    }

    // - Status

    public int getConnectionStatus(){
        if (mCastContext != null){
            // CONNECTING is reported as CAST_CONNECTED, so callers treat a pending connection as
            // connected.
            if (mCastContext.getCastState() == CastState.CONNECTED || mCastContext.getCastState() == CastState.CONNECTING) {
                return CAST_CONNECTED;
            }
            else{
                return CAST_DISCONNECTED;
            }
        }else{
            return CAST_NULL;
        }
    }

    public String getCurrentYoutubeId(){
        return current_youtube_id;
    }

    /**
     * Reads the next title through the shared instance, which must be set.
     */
    public static String getTitle(){
        return instance.next_title;
    }

    /**
     * Ignored before getInstance(Application) has run; otherwise all three fields are replaced
     * together, nulls included.
     */
    public static void setChromecastPlayerData(String next_youtube_id, String next_icon_url, String next_title){
        if (instance == null){
            return;
        }
        instance.next_youtube_id = next_youtube_id;
        instance.next_icon_url = next_icon_url;
        instance.next_title = next_title;
    }

    /**
     * Requires the shared instance; unlike terminate, it leaves the Cast session, channel and
     * singleton in place.
     */
    public static void removeListener(){
        instance.listener = null;
    }

    private static void setCurrentYoutubeId(ChromecastManager manager, String youtubeId) {
        manager.current_youtube_id = youtubeId;
    }

    private static void setCastSession(ChromecastManager manager, CastSession castSession) {
        manager.mCastSession = castSession;
    }

    /**
     * Registers the channel on the current session and returns that session, for the start and
     * resume callbacks to store.
     */
    private static CastSession getChannelledCastSession(ChromecastManager manager) {
        return manager.getCastCustomChannelSession();
    }

}
