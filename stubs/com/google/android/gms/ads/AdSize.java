package com.google.android.gms.ads;

/**
 * Stand-in for the ads service's banner size: a full-width banner of a height in dp.
 */
public class AdSize {

    /**
     * The height is fixed at 50 dp here, while a real smart banner's height follows the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
