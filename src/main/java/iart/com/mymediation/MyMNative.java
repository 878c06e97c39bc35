/*
 * Keeps one native-ad cache per unit id, each a queue of NativeAdBuilder objects whose loads start
 * as soon as they are queued. getInstance creates a unit's cache on first use and returns the same
 * object afterwards. getAd hands out the oldest builder and queues a fresh one for each it
 * removes, keeping the queue length steady. destroy drops the cache from the registry and destroys
 * its builders.
 */
package iart.com.mymediation;

import android.app.Application;

import iart.com.mymediation.nativeads.NativeAdBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MyMNative {
    private Application mApplication;
    private String unit_id;
    private int ad_type;
    private boolean collapsible;
    /**
     * Oldest builder first. Its length stays at items_to_cache because every poll in getAd is
     * matched by a new builder.
     */
    private LinkedList<NativeAdBuilder> native_ads_cache = new LinkedList<>();

    /**
     * Keyed by unit id only, so the type, cache size and collapsible flag of the first call for a
     * unit stick. Later calls with other values get the existing cache.
     */
    static private Map<String,MyMNative> instances = new HashMap<>();

    private static final int PRECACHED_ITEMS = 1;

    private MyMNative(Application application, String unit_id, int native_ad_type, int items_to_cache, boolean is_collapsible){
        mApplication = application;
        this.unit_id = unit_id;
        this.ad_type = native_ad_type;
        this.collapsible = is_collapsible;

        for (int i=0; i<items_to_cache; i++){
            cacheOneNewAd();
        }
    }

    private void cacheOneNewAd(){
        NativeAdBuilder new_instance = new NativeAdBuilder(mApplication, unit_id, ad_type, collapsible);
        new_instance.requestOne();
        native_ads_cache.add(new_instance);
    }

    public static MyMNative getInstance(Application application, String unit_id, boolean is_collapsible){
        // Uses native ad type 1 and the default cache size.
        return getInstance(application, unit_id, 1, PRECACHED_ITEMS, is_collapsible);
    }

    public static MyMNative getInstance(Application application, String unit_id, int native_ad_type){
        return getInstance(application, unit_id, native_ad_type, PRECACHED_ITEMS);
    }

    public static MyMNative getInstance(Application application, String unit_id, int native_ad_type, int items_to_cache){
        return getInstance(application, unit_id, native_ad_type, items_to_cache, false);
    }

    public static MyMNative getInstance(Application application, String unit_id, int native_ad_type, int items_to_cache, boolean is_collapsible){
        if(instances.get(unit_id) == null){
            MyMNative new_instance = new MyMNative(application, unit_id, native_ad_type, items_to_cache, is_collapsible);
            instances.put(unit_id, new_instance);
        }

        return instances.get(unit_id);
    }

    public void destroy(){
        // The next getInstance for this unit builds a fresh instance.
        if (instances.get(unit_id) == this) instances.remove(unit_id);
        Iterator<NativeAdBuilder> iterator = native_ads_cache.iterator();
        while (iterator.hasNext()){
            native_ads_cache.pollFirst().destroy();
        }
        native_ads_cache = null;
    }

    /**
     * Returns null when the cache is empty, for example one built with items_to_cache 0, since no
     * builder is then ever queued. Timed-out builders are destroyed and skipped, and each is
     * replaced. Example: for the cache [expired A, fresh B], A is polled and C queued, then A is
     * destroyed. Next B is polled and D queued, and B is returned, leaving [C, D].
     */
    public NativeAdBuilder getAd(){
        NativeAdBuilder mCache = native_ads_cache.pollFirst();
        if(mCache != null){
            cacheOneNewAd();
            //Check expired ad
            while(mCache.isTimedOut()){
                mCache.destroy();
                mCache = native_ads_cache.pollFirst();
                if(mCache != null){
                    cacheOneNewAd();
                }
                else{
                    return mCache;
                }
            }
        }

        return mCache;
    }
}
