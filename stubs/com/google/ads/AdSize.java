// Stand-in for the ad SDK's banner sizes: only the one size the app asks for.
package com.google.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the SDK's BANNER of 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
