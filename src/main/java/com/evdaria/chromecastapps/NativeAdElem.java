package com.evdaria.chromecastapps;

/**
 * Marks a native ad slot in a post list, placed among the articles by
 * UILApplication.buildRecyclerViewItems.
 */
public class NativeAdElem {
}
