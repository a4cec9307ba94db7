/* Stand-in for AdMob's ad listener: told when the player closes an ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
