/*
 * Receives session and playback events from ChromecastManager; every method is empty, so
 * subclasses override only what they need.
 */
package com.evdaria.chromecastapps;

public class ChromecastManagerListener {

    public void onSessionStarted(){}

    public void onSessionEnded(){}

    public void onContentPlaying(int progress, int total){}

    public void onContentPaused(int progress, int total){}

    public void onContentEnded(){}

}
