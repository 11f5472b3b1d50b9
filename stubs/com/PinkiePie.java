// Stand-in for the ad SDK's call: ads are not rebuilt here, so it shows nothing.
package com;

public class PinkiePie {

    public static void DianePie() {
    }
}
