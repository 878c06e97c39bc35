/*
 * Static helpers that pull period, progress and custom UI data from an IMA AdEvent; each one
 * ignores its argument and returns null, so callers must handle null.
 */
package app.ads;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPeriodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.customui.CustomUi;
import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Final, with static methods only, so it is called without creating an instance.
 */
public final class AdInfoHelper {

    @Nullable
    public static AdPeriodInfo getPeriodInfo(AdEvent adEvent) {
        return null;
    }

    @Nullable
    public static AdProgressInfo getProgressInfo(AdEvent adEvent) {
        return null;
    }

    @Nullable
    @KeepForSdk
    public static CustomUi getCustomUi(AdEvent adEvent) {
        return null;
    }
}
