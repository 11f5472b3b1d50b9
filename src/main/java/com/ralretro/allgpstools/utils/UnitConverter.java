/*
 * Converts meters by division: 1000 per kilometre, 1609.344 per international mile, 0.3048 per
 * foot.
 */
package com.ralretro.allgpstools.utils;

public class UnitConverter {

    public static double meterToKm(double meters) {
        return meters / 1000;
    }

    public static double meterToMiles(double meters) {
        return meters / 1609.344;
    }

    public static double meterToFeet(double meters) {
        return meters / 0.3048;
    }
}
