/*
 * Stand-in for com.youth.banner.listener.OnBannerListener of the "banner" UI library
 * (com.youth.banner), which no reachable registry serves. A plain stand-in written from this
 * app's callers, holding only the member they use.
 */
package com.youth.banner.listener;

/**
 * Told when the user taps a banner page.
 */
public interface OnBannerListener {

    /**
     * @param position index of the tapped image in the list given to Banner.setImages
     */
    void OnBannerClick(int position);
}
