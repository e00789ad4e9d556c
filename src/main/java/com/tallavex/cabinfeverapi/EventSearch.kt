/*
 * Builds an event-listing query from filter fields, sends it as an HTTP GET and turns the JSON
 * reply into Event objects. The setters change filter fields and mark the search dirty only when a
 * value really changes. search() rebuilds the parallel key/value lists, then reads searchResults,
 * whose getter builds the URL, connects and passes the stream to parseData. parseData skips
 * everything before the first '[' and calls parseEvents, which walks the JSON recursively, builds
 * an Event with its Venue and Organizer from each nested object, and records any prevLink/nextLink
 * strings. Callers get a list whose first element is the list of events, or an empty list when the
 * request or the parse fails.
 */
package com.tallavex.cabinfeverapi

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.Hashtable

class EventSearch : Serializable {

    companion object {}

    private var debug = false
    /**
     * Starts true, so a new instance reports that a search is needed before any setter has been
     * called.
     */
    private var dirty = true
    /**
     * Latitude and longitude are only compared and stored by their setters; buildQueryParams does
     * not send them, so they only affect the dirty flag.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var usePrevLink = false
    private var useNextLink = false
    private var skipCache = false
    private var connectFailed = false

    /**
     * Collects events found in nested arrays, which parseEvents reaches with buildEvents = true;
     * search() replaces it with an empty list before each request.
     */
    private var events = java.util.ArrayList<Event>()
    /**
     * Full URLs taken from top-level scalar "prevLink"/"nextLink" values in the last parsed
     * response; the getter requests them as they are, with no query string added.
     */
    private var prevLink = ""
    private var nextLink = ""

    private var apiKey = ""
    /**
     * Parallel lists: queryKeys[i] is sent with queryValues[i], and the getter appends them only
     * while both sizes match.
     */
    private var queryKeys = java.util.ArrayList<String>()
    private var queryValues = java.util.ArrayList<String>()

    private var searchQuery = ""
    private var categories = java.util.ArrayList<Int>()
    private var date = ""
    private var startTimes = ""
    private var endTimes = ""
    /**
     * -1 means no price filter; buildQueryParams skips any negative price.
     */
    private var minPrice = -1
    private var maxPrice = -1

    private var location = ""
    private var distance = -1

    private var venueId = -1

    /**
     * Connect timeout in milliseconds; it is the only timeout set on the connection.
     */
    private var timeout = 15000

    /**
     * Each read of this property makes a blocking network request, so it should be read only
     * through search(), which resets the event cache and parameters first.
     */
    private val searchResults: List<Any>
        get() {
            var mainURI = "http://listings.example/app/test/android/parseURL.php"
            if (usePrevLink)
                mainURI = prevLink
            else if (useNextLink)
                mainURI = nextLink

            var urlParams = ""

            // The query string is added only for a fresh search; a paging request uses the stored
            // link URL unchanged.
            if (queryValues.size != 0 && queryKeys.size != 0 && queryKeys.size == queryValues.size && !useNextLink && !usePrevLink) {
                buildQueryParams()
                for (i in queryValues.indices) {
                    if (i == 0)
                        urlParams += queryKeys[i] + "=" + URLEncoder.encode(queryValues[i], "UTF-8")
                    else
                        urlParams += "&" + queryKeys[i] + "=" + URLEncoder.encode(queryValues[i], "UTF-8")
                }
                // Keys are not encoded, values are. Example: searchQuery "jazz night", categories
                // [3, 7] and distance 10 give
                // "?searchQuery=jazz+night&lstCategory=3%2C7&distance=10&units=MI".
                urlParams = "?" + urlParams
            }

            val url = mainURI + urlParams
            if (debug)
                println("URL = $url")

            // The flag is cleared before connecting, so a request that then fails still leaves
            // isDirty() false.
            markClean()
            try {
                println("Trying to connect to $url")
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                connection.requestMethod = "GET"
                connection.connectTimeout = timeout
                connection.connect()
                // getContent reads the response body; an HTTP error status is raised as an
                // IOException, which takes the connectFailed path below.
                val response = connection.content as InputStream
                println("Connected to $url. Parsing data.")
                // Links are kept only from this response, so a page with none ends the paging
                prevLink = ""
                nextLink = ""
                // use closes the stream after parseData has read it fully.
                return response.use { parseData(it) }
            } catch (e: IOException) {
                println("Failed to connect to $url")
                connectFailed = true
                e.printStackTrace()
                return ArrayList()
            } catch (e: Exception) {
                println("Error Connecting: " + e.message)
                e.printStackTrace()
                return ArrayList()
            }

        }

    /**
     * Starts from new lists each time, so filters that were cleared drop out. Keys are added in a
     * fixed order, and empty strings and the -1 sentinels are left out.
     */
    private fun buildQueryParams() {
        queryKeys = ArrayList()
        queryValues = ArrayList()

        if (searchQuery != "") {
            queryKeys.add("searchQuery")
            queryValues.add(searchQuery)
        }

        if (categories.size > 0) {
            queryKeys.add("lstCategory")
            queryValues.add(joinList(categories))
        }

        if (date != "") {
            queryKeys.add("lstDate")
            queryValues.add(date)
        }

        if (startTimes != "") {
            queryKeys.add("lstStartTime")
            queryValues.add(startTimes)
        }

        if (endTimes != "") {
            queryKeys.add("lstEndTime")
            queryValues.add(endTimes)
        }

        // Zero is a real price bound and is sent; only negative values mean "no filter".
        if (minPrice >= 0) {
            queryKeys.add("lstMinPrice")
            queryValues.add(minPrice.toString())
        }

        if (maxPrice >= 0) {
            queryKeys.add("lstMaxPrice")
            queryValues.add(maxPrice.toString())
        }

        if (location != "") {
            queryKeys.add("lstDistLocate")
            queryValues.add(location)
        }

        // Distance must be positive to be sent, and the "units" pair is always "MI", so the radius
        // is always in miles.
        if (distance > 0) {
            queryKeys.add("distance")
            queryValues.add(distance.toString())
            queryKeys.add("units")
            queryValues.add("MI")
        }

        if (venueId >= 0) {
            queryKeys.add("lstVenueID")
            queryValues.add(venueId.toString())
        }
    }

    private fun markDirty() {
        dirty = true
    }

    private fun markClean() {
        dirty = false
    }

    fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    fun setSkipCache(skipCache: Boolean) {
        this.skipCache = skipCache
    }

    fun setUseNextLink(useNextLink: Boolean) {
        this.useNextLink = useNextLink
    }

    fun getDate(): String {
        return date
    }

    fun setStartTimes(startTimes: String) {

        // Setting the same value again leaves the dirty flag unchanged; the other setters of this
        // kind work the same way.
        if (this.startTimes != startTimes) {
            this.startTimes = startTimes
            markDirty()
        }
    }

    /**
     * Clears the event cache and connectFailed, rebuilds the parameters and then runs the request.
     * The result is empty on failure, otherwise element 0 is a List<Event>.
     */
    fun search(): List<Any> {
        events = java.util.ArrayList<Event>()
        connectFailed = false
        buildQueryParams()
        if (!useNextLink)
            dirty = false
        return searchResults

    }

    fun getMaxPrice(): Int {
        return maxPrice
    }

    fun getMinPrice(): Int {
        return minPrice
    }

    fun getSearchQuery(): String {
        return searchQuery
    }

    fun getStartTimes(): String {
        return startTimes
    }

    fun getVenueId(): Int {
        return venueId
    }

    fun getUseNextLink(): Boolean {
        return useNextLink
    }

    /**
     * Reflects only the last response that was parsed. The links are cleared after a successful
     * connect, but a failed connect leaves the older link in place.
     */
    fun hasNextLink(): Boolean {
        return nextLink != ""
    }

    /**
     * Clears the filters only. It does not mark the search dirty and leaves apiKey, the paging
     * flag and stored links as they are.
     */
    fun reset() {
        searchQuery = ""
        categories = java.util.ArrayList<Int>()
        date = ""
        startTimes = ""
        endTimes = ""
        minPrice = -1
        maxPrice = -1

        location = ""
        latitude = null
        longitude = null
        distance = -1

        venueId = -1
    }

    private fun parseHour(time: String): Int {
        // Takes the text before the first ':', so "19:30" and "19:30:00" both give 19. Non-digit
        // text throws NumberFormatException, and a string with no ':' makes parseMinute index out
        // of bounds.
        return Integer.parseInt(time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
    }

    private fun parseMinute(time: String): Int {
        return Integer.parseInt(time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
    }

    private fun parseMonth(day: String): Int {
        // Dates are year-month-day, so index 0 is the year, 1 the month and 2 the day; the month
        // returned is 1-based.
        return Integer.parseInt(day.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
    }

    private fun parseYear(day: String): Int {
        return Integer.parseInt(day.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
    }

    private fun parseDay(day: String): Int {
        return Integer.parseInt(day.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2])
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    /**
     * Returns the internal list itself, so changes made through it are sent by the next search but
     * do not mark the search dirty.
     */
    fun getCategories(): ArrayList<Int> {
        return this.categories
    }

    fun isConnectFailed(): Boolean {
        return this.connectFailed
    }

    fun setSearchQuery(searchTerm: String) {
        if (searchQuery != searchTerm) {
            searchQuery = searchTerm
            markDirty()
        }
    }

    fun setCategories(categories: java.util.ArrayList<Int>) {
        // != compares list contents, so a list with the same elements does not mark dirty. The
        // caller's list is stored by reference, not copied.
        if (this.categories != categories) {
            this.categories = categories
            markDirty()
        }
    }

    fun setDate(date: String) {
        if (this.date != date) {
            this.date = date
            markDirty()
        }
    }

    fun setEndTimes(endTimes: String) {
        if (this.endTimes != endTimes) {
            this.endTimes = endTimes
            markDirty()
        }
    }

    fun getEndTimes(): String {
        return endTimes
    }

    fun setMaxPrice(maxPrice: Int) {
        if (this.maxPrice != maxPrice) {
            this.maxPrice = maxPrice
            markDirty()
        }
    }

    fun setMinPrice(minPrice: Int) {
        if (this.minPrice != minPrice) {
            this.minPrice = minPrice
            markDirty()
        }
    }

    fun setVenueId(venueId: Int) {
        if (this.venueId != venueId) {
            this.venueId = venueId
            markDirty()
        }
    }

    fun setLatitude(latitude: Double?) {
        if (this.latitude != latitude) {
            this.latitude = latitude
            markDirty()
        }
    }

    fun setLongitude(longitude: Double?) {
        if (this.longitude != longitude) {
            this.longitude = longitude
            markDirty()
        }
    }

    fun isDirty(): Boolean {
        return dirty
    }

    /**
     * Reads the whole body as text, one line at a time. Every line is printed whether or not debug
     * is set.
     */
    private fun parseData(response: InputStream): MutableList<Any> {
        println("In parseData")
        if (debug)
            println("Response Getting Data.....")

        var line: String? = ""
        val tempBuilder = StringBuilder()

        val tempStreamReader = InputStreamReader(response)
        val tempBuffered = BufferedReader(tempStreamReader)
        if (debug)
            println("tempStreamReader: $tempStreamReader")
        try {
            while (true) {
                line = tempBuffered.readLine()
                if (line == null)
                    break

                line += "\n"
                tempBuilder.append(line)
                println("tempBuilder: $line")
            }
            if (debug)
                println("tempBuffered: " + tempBuilder.toString())

            // The JSON payload starts at the first '['
            val jsonString = tempBuilder.toString()
            // If the body has no '[', start is -1 and substring throws; the catch below then
            // returns an empty list.
            val start = jsonString.indexOf("[")
            val json = jsonString.substring(start)
            val tempJSON = JSONArray(json)
            // The top level is parsed with buildEvents = false, so returnList[0] holds only events
            // found directly under top-level objects.
            var returnList = parseEvents(tempJSON, false)
            if (returnList.size == 0) {
                returnList = ArrayList()
            } else {
                // If returnList.get(0) returns an empty event list, then use
                // the cached version instead
                val returnListCheck = returnList.get(0) as List<Event>
                if (returnListCheck.isEmpty())
                    returnList[0] = events
            }
            return returnList
        } catch (e: Exception) {
            e.printStackTrace()
            return ArrayList()
        }

    }

    /**
     * Returns a one-element list. With buildEvents = false it holds the events found directly
     * under this array's objects. With true it holds the shared events field, where every event
     * from a nested call is also added.
     */
    private fun parseEvents(eventsObj: JSONArray?, buildEvents: Boolean): MutableList<Any> {
        val results = java.util.ArrayList<Any>()
        var eventListing = java.util.ArrayList<Event>()

        if (eventsObj == null)
            return java.util.ArrayList<Any>()

        for (i in 0 until eventsObj.length()) {
            try {
                // The try covers one array element, so an exception in one event also skips the
                // remaining keys of that element; later elements are still parsed.
                val eventData = eventsObj.get(i)
                if (eventData is JSONObject) {
                    val keys = eventData.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val eventDataChild = eventData.get(key)

                        if (eventDataChild is JSONArray) {
                            // Parse
                            if (debug)
                                println("I am an array and i must be looped again...")
                            // Nested arrays fill the events field; the returned list is not used
                            // here.
                            parseEvents(eventDataChild, true)
                            continue
                        } else if (eventDataChild is JSONObject) {
                            // The event's scalar fields are flattened into string pairs, and
                            // getValue reads them back by name.
                            val tempData = Hashtable<String, String>()

                            val childKeys = eventDataChild.keys()
                            while (childKeys.hasNext()) {
                                val childKey = childKeys.next()
                                val tempObj = eventDataChild.get(childKey)
                                if (tempObj is JSONArray) {
                                    if (debug)
                                        println("I am inside array and i must be looped again...")
                                    parseEvents(eventDataChild.getJSONArray(childKey), true)
                                } else if (tempObj is JSONObject) {
                                    // Nested objects inside an event are read and then left out of
                                    // tempData.
                                    eventDataChild.getJSONObject(childKey)
                                } else {
                                    val value = eventDataChild.getString(childKey)
                                    tempData.put(childKey, value)
                                }
                            }

                            // event_venueID must be present and numeric. A missing key gives "",
                            // parseInt throws, and the whole element is skipped.
                            val venue = Venue(getValue(tempData, "event_venueName"), getValue(tempData, "event_venueAddr"), getValue(tempData, "event_venueCity"), getValue(tempData, "event_venueState"), getValue(tempData, "event_venueZip"), getValue(tempData, "event_venueCountry"), getValue(tempData, "event_venuePhone"), getValue(tempData, "event_venueURL"), getValue(tempData, "event_venueDescription"), getValue(tempData, "event_venueLng"), getValue(tempData, "event_venueLat"), getValue(tempData, "event_venueGeoAddr"), Integer.parseInt(getValue(tempData, "event_venueID")))

                            val priceSym = getValue(tempData, "event_eventCurrencySymbol")

                            // True for any position other than "suffix", including when the key is
                            // missing.
                            val priceVis = getValue(tempData, "event_eventCurrencyPosition") != "suffix"

                            // Find min/max costs
                            var minCost = getValue(tempData, "event_eventCost")
                            var maxCost: String
                            // "10-25" gives min "10" and max "25"; "15" gives both 15; "" or
                            // "empty" gives 0.0 for both. Text such as "Free" makes parseDouble
                            // throw later, and the element is skipped.
                            if (minCost.contains("-")) {
                                maxCost = minCost.substring(minCost.indexOf("-") + 1)
                                minCost = minCost.substring(0, minCost.indexOf("-"))
                            } else if (minCost != "" && minCost != "empty") {
                                maxCost = minCost
                            } else {
                                maxCost = "0.0"
                                minCost = "0.0"
                            }

                            var startTime: String
                            var startDay: String
                            val rawStartTime = getValue(tempData, "event_eventStartDate")
                            if (rawStartTime.contains(" ")) {
                                // The value is split at spaces into day and time, so "D 19:30"
                                // gives startDay "D" and startTime "19:30".
                                val timeAndDate = rawStartTime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                startTime = timeAndDate[1]
                                startDay = timeAndDate[0]
                            } else {
                                // A date with no time part (an all-day event) starts at midnight
                                startDay = rawStartTime
                                startTime = "00:00"
                            }

                            var endTime: String
                            var endDay: String
                            val rawEndTime = getValue(tempData, "event_eventEndDate")
                            if (rawEndTime.contains(" ")) {
                                val timeAndDate = rawEndTime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                endTime = timeAndDate[1]
                                endDay = timeAndDate[0]
                            } else {
                                // A date with no time part (an all-day event) ends at the end of that day
                                endDay = rawEndTime
                                endTime = "23:59"
                            }

                            val startCal = Calendar.getInstance()
                            // Calendar months are zero-based, so the parsed 1-based month is
                            // reduced by one.
                            startCal.set(parseYear(startDay), parseMonth(startDay) - 1,
                                    parseDay(startDay), parseHour(startTime), parseMinute(startTime))
                            val endCal = Calendar.getInstance()
                            endCal.set(parseYear(endDay), parseMonth(endDay) - 1,
                                    parseDay(endDay), parseHour(endTime), parseMinute(endTime))

                            // Extract the image's file extension, without any query string
                            var imgUrl: String
                            var imgExt: String
                            val tempImgUrl = getValue(tempData, "event_thumbFile")
                            if (tempImgUrl != "") {
                                imgUrl = tempImgUrl
                                if (debug)
                                    println("imgUrl: " + imgUrl)

                                // Example: "/thumbs/pic.jpg?w=100" has its slash at 7, dot at 11
                                // and '?' at 15, giving "jpg". In "/img.d/pic" the dot (4) comes
                                // before the slash (6), giving "".
                                val slashIndex = imgUrl.lastIndexOf("/")
                                if (debug)
                                    println("slashIndex: " + slashIndex)
                                val dotIndex = imgUrl.lastIndexOf(".")
                                if (debug)
                                    println("dotIndex: " + dotIndex)
                                val qIndex = imgUrl.indexOf("?", dotIndex)
                                // A dot before the last slash is in the host or a folder, not the file name
                                if (dotIndex < slashIndex) {
                                    imgExt = ""
                                } else if (qIndex == -1) {

                                    imgExt = imgUrl.substring(dotIndex + 1)
                                } else {
                                    imgExt = imgUrl.substring(dotIndex + 1, qIndex)
                                }

                                if (debug)
                                    println("imgExtension: " + imgExt)
                            } else {
                                imgUrl = ""
                                imgExt = ""
                            }

                            val org = Organizer(getValue(tempData, "event_organizerPhone"), getValue(tempData, "event_organizerWebsite"),
                                    getValue(tempData, "event_organizerEmail"))

                            // Both costs go through parseDouble here, so a non-numeric cost part
                            // drops this element.
                            val event = Event(getValue(tempData, "event_title"), startCal, endCal, java.lang.Double.parseDouble(minCost), java.lang.Double.parseDouble(maxCost), getValue(tempData, "event_content"), imgUrl, imgExt, venue, org, getValue(tempData, "event_URL"))
                            event.setPriceVisible(priceVis)
                            event.setPriceSymbol(priceSym)

                            eventListing.add(event)
                            // With buildEvents set, each event goes both into this call's local
                            // list and into the shared cache.
                            if (buildEvents)
                                events.add(event)
                        } else {
                            // Scalar values at the top level of an element are read as paging
                            // links; any other key is ignored.
                            val value = eventData.getString(key)

                            if (key == "prevLink")
                                prevLink = value
                            if (key == "nextLink")
                                nextLink = value
                        }
                    }
                } else if (eventData is JSONArray) {
                    parseEvents(eventData, true)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        if (debug)
            println("EventListing length: " + eventListing.size)

        // The shared field is added by reference, so later additions to events show up in this
        // result as well.
        if (buildEvents)
            results.add(events)
        else
            results.add(eventListing)
        return results
    }

    /**
     * A missing key makes !! throw; the exception is printed and "" is returned, so callers see
     * absent fields as empty strings.
     */
    private fun getValue(eventObj: Hashtable<String, String>, key: String): String {
        var value = ""
        try {
            value = eventObj[key]!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return value
    }

    /**
     * Joins the elements with commas and no spaces: [3, 7] gives "3,7", and an empty list gives
     * "".
     */
    private fun joinList(list: List<*>): String {
        val builder = StringBuilder()
        for (i in list.indices) {
            if (i > 0)
                builder.append(",")
            builder.append(list[i])
        }
        return builder.toString()
    }

}
