/* Stand-in for the ad library's banner size class; c is the standard 320x50 dp banner. */
package com.google.android.gms.ads;

public final class d {
    public static final d c = new d(320, 50);

    /** Size in dp. */
    public final int width;
    public final int height;

    public d(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
