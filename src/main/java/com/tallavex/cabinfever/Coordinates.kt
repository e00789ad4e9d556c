/*
 * Holds an optional latitude and longitude, both null until they are set.
 */
package com.tallavex.cabinfever

class Coordinates {
    var latitude: Double? = null
        get() { return field }
        set(value)  { field = value}
    var longitude: Double? = null
        get() { return field }
        set(value)  { field = value}
}
