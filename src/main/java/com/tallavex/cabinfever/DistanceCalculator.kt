/*
 * Computes the great-circle distance in kilometers between two latitude/longitude points with the
 * haversine formula, rounded to three decimals, and converts kilometers to miles.
 */
package com.tallavex.cabinfever

import java.math.BigDecimal

class DistanceCalculator {
    private val unit = "mi"

        fun toMiles(km: Double): Double? {
            // Multiplies by miles per kilometer, so 10 km gives 6.21371192 mi.
            return km * 0.621371192
        }

        fun haversine(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double? {
            val earthR = 6372.8 //This is KILOMETERS!

            var longitudeDelta = Math.toRadians(lon2 - lon1)
            var latitudeDelta = Math.toRadians(lat2 - lat1)
            var latitude1Rad = Math.toRadians(lat1)
            val latitude2Rad = Math.toRadians(lat2)

            var a: Double = Math.sin(latitudeDelta / 2.0) * Math.sin(latitudeDelta / 2.0)
            var b: Double = (Math.cos(latitude1Rad) * Math.cos(latitude2Rad)) * Math.sin(longitudeDelta / 2.0) * Math.sin(longitudeDelta / 2.0)

            // c is the central angle in radians between the points; multiplying it by earthR gives
            // the arc length in kilometers.
            var c = 2.0 * Math.atan2(Math.sqrt(a + b), Math.sqrt(1.0 - (a + b)))

            // Total distance in kilometers.
            var d = earthR * c
            var bigDecimal = BigDecimal(d)
            // Rounds half up to three decimals, so 12.34567 km becomes 12.346.
            bigDecimal = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP)
            return bigDecimal.toDouble()
        }
}
