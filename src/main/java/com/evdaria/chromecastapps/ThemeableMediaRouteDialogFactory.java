/*
 * Supplies the cast button's device chooser and connected-device controller dialogs, each built
 * with R.style.AppTheme. The factory only creates the fragment subclasses. Each fragment overrides
 * its dialog hook to pass that theme to the dialog constructor.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

/**
 * The cast button's route chooser and controller dialogs, built on the app's theme.
 */
public class ThemeableMediaRouteDialogFactory extends MediaRouteDialogFactory {

    @NonNull
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        // A new fragment is returned on every call.
        return new ChooserDialogFragment();
    }

    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new ControllerDialogFragment();
    }

    /** Public with no arguments, so the fragment manager can recreate it. */
    public static class ChooserDialogFragment extends MediaRouteChooserDialogFragment {
        @Override
        public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
            return new MediaRouteChooserDialog(context, R.style.AppTheme);
        }
    }

    /**
     * Same shape as the chooser fragment, for the dialog shown while a route is connected.
     */
    public static class ControllerDialogFragment extends MediaRouteControllerDialogFragment {
        @Override
        public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
            return new MediaRouteControllerDialog(context, R.style.AppTheme);
        }
    }
}
