package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Common state for every ad wrapper. The show, isReady and requestOne methods here do nothing, and
 * subclasses override them.
 */
public class InterstitialBase {

    protected Activity activity;
    protected Context appContext;
    protected WeakReference<Activity> activityRef;
    public Listener mListener;

    protected String unitId;

    public interface Listener{
        //Called when we get notified that ad is ready
        void onAdLoaded();

        //Called when we get notified that ad has failed to load
        void onAdFailedToLoad();

        //Called when we get notified that ad was closed
        void onAdClosed();

        //Called when we get notified that ad was clicked
        void onAdClicked();

        void onAdShowed();

        //Called when the user has earned the reward
        void onRewardedEarned();
    }

    public InterstitialBase(Activity activity, String unitId, Listener listener) {
        this.unitId = unitId;
        this.activity = activity;
        // A strong field and a weak reference to the activity are both kept. getActivity() reads
        // only the weak one, so it returns null after destroy() or once the activity is collected.
        activityRef = new WeakReference<>(activity);
        // Loads use the application context, which outlives the activity.
        appContext = activity.getApplicationContext();
        mListener = listener;
    }

    public void destroy() {
        activity = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        // A no-op listener is swapped in instead of null, so SDK callbacks that arrive after
        // destroy can still call mListener without a null check.
        mListener = new Listener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShowed() {

            }

            @Override
            public void onRewardedEarned() {

            }
        };

    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
    public void show(){}
    public boolean isReady(){return false;};
    public void requestOne(){};
}
