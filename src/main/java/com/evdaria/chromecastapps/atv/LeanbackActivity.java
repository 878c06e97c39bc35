package com.evdaria.chromecastapps.atv;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the TV screens (app details, video details, video ad). The manifest gives them the
 * leanback theme Theme.CustomStyle.TV; as a FragmentActivity it is also the lifecycle owner the
 * leanback fragments and the players observe.
 */
public class LeanbackActivity extends FragmentActivity {
}
