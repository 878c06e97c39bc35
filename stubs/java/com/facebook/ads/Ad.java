// Stand-in for Meta Audience Network's Ad (no registry serves the Audience Network SDK).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
