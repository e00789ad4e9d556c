package com.tallavex.cabinfeverapi

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import java.io.Serializable
import java.net.URLDecoder
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

class Event : Serializable {
    @Transient
    private var imageListener: OnEventImageListener? = null
    private var title = ""
    private var start = EventDateTime()
    private var end = EventDateTime()
    private var minPrice = 0.0
    private var maxPrice = 0.0
    private var priceSymbol = "$"
    private var priceVisible = true
    private var description = ""
    private var imageUrl = ""
    private var imgExtension = ""
    private var dateFormat = "MMM dd, yyyy"
    private var timeFormat = "h:mm"
    private var url = ""
    private var venue = Venue()
    private var organizer = Organizer()

    @Transient
    private var image: Bitmap? = null
    private var note = ""

    interface OnEventImageListener {
        fun onEventImageLoaded(image: Bitmap)
    }

    constructor(title: String, start: Calendar, end: Calendar, minPrice: Double, maxPrice: Double, description: String, imageUrl: String, imgExtension: String, venue: Venue, organizer: Organizer, url: String) : this() {
        try {
            // Title and description are URL-decoded, so "Open+Mic%21" becomes "Open Mic!". If
            // decoding throws on a malformed escape, the raw text is kept.
            this.title = URLDecoder.decode(title, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            this.title = title
        }

        this.start = EventDateTime(start)
        this.end = EventDateTime(end)
        this.venue = venue
        this.organizer = organizer
        this.minPrice = minPrice
        this.maxPrice = maxPrice
        try {
            this.description = URLDecoder.decode(description, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            this.description = description
        }

        this.url = url
        this.imageUrl = imageUrl
        this.imgExtension = imgExtension
    }

    constructor()

    fun getEndDateText(): String {
        return end.getDateText()
    }

    /**
     * @param start start to set
     * @return this Event object, so operations can be chained
     */
    fun setStart(start: Calendar): Event {
        this.start = EventDateTime(start)
        return this
    }

    /**
     * Generates human-readable text about price of event
     * @param context a context to use to get string resource and locale (API 24, if running this)
     * @return string The price of the event stated or free if it's free
     */
    fun getPriceText(context: Context): String {
        val priceText: String
        // A minPrice of zero or less shows the free text whatever maxPrice is.
        if (this.minPrice > 0) {
            //get correct currency symbol for device locale
            val deviceLocale: Locale
            // Configuration.locales only exists from API 24 (N). Older releases read the single
            // locale field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deviceLocale = context.resources.configuration.locales[0]
            } else {
                deviceLocale = context.resources.configuration.locale
            }

            // The currency symbol and decimals come from the device locale, not from priceSymbol.
            val defaultFormat = NumberFormat.getCurrencyInstance(deviceLocale)

            val formattedPrice: String
            // A range is shown only when maxPrice is positive and differs from minPrice. For
            // example, min 5 and max 10 in a US locale give "$5.00-$10.00" inside price_label.
            if (this.maxPrice > 0 && this.maxPrice != this.minPrice) {
                formattedPrice = defaultFormat.format(this.minPrice) + "-" + defaultFormat.format(this.maxPrice)
                priceText = context.resources.getString(R.string.price_label, formattedPrice)
            } else {
                priceText = context.resources.getString(R.string.price_label, defaultFormat.format(this.minPrice))
            }
        } else {
            priceText = context.resources.getString(R.string.price_free)
        }
        return priceText
    }

    /**
     * This function extends setImage by notifying any listeners
     * that the image has arrived.
     *
     * @param imgBitmap The image to display
     * @return This Event, so this function can be chained
     */
    fun setImageAndNotify(imgBitmap: Bitmap): Event {
        // Setting a bitmap equal to the current one neither replaces it nor fires the listener.
        if (image != imgBitmap) {
            image = imgBitmap

            if (imageListener != null)
                imageListener!!.onEventImageLoaded(imgBitmap)
        }

        return this
    }

    /**
     * @param priceSymbol
     * This is analogous to a currency symbol ($ for example)
     * @return This Event, so this function can be chained
     */
    fun setPriceSymbol(priceSymbol: String): Event {
        this.priceSymbol = priceSymbol
        return this
    }

    /**
     * @return This Event's image
     */
    fun getImage(): Bitmap? {
        return image
    }

    /**
     * @param image The image of this Event
     */
    fun setImage(image: Bitmap?) {
        // Unlike setImageAndNotify, this never calls the image listener.
        this.image = image
    }

    /**
     * @param title
     * The title of the event
     * @return This Event, so this function can be chained
     */
    fun setTitle(title: String): Event
    {
        this.title = title
        return this
    }

    /**
     * @return The url of the image described by this Event
     */
    fun getImageUrl(): String {
        return imageUrl
    }

    /**
     * @return The file extension of the image (without the ".") described by this Event
     */
    fun getImgExtension(): String {
        return imgExtension
    }

    /**
     * @param url The url of this Event
     */
    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * @return maximum ticket price of the Event
     */
    fun getMaxPrice(): Double {
        return this.maxPrice
    }

    /**
     * @return minimum ticket price of the event
     */
    fun getMinPrice(): Double {
        return this.minPrice
    }

    /**
     * Gets start date from the Event as a Calendar
     * @return start date of the Event
     */
    fun getStart(): Calendar {
        return this.start.getCalendar()
    }

    /**
     * Gets date of event as formatted string
     * @return start date of event formatted into string by format specified
     */
    fun getStartDateText(): String {
        return start.getDateText()
    }

    /**
     * Gets start time of event as formatted string
     *
     * @return start time of event formatted into string by format specified
     */
    fun getStartTimeText(): String {
        return start.getTimeText()
    }

    /**
     * Formats a human-readable String from start and end time
     * formatted under the default time format of the Event
     *
     * @return human-readable String describing start and end times of the event
     */
    fun getFormattedTimeRange(): String {
        return formatDateRange(timeFormat)
    }

    fun getVenue(): Venue {
        return venue
    }

    /**
     * @param venue Venue object describing the venue associated with this Event
     */
    fun setVenue(venue: Venue) {
        this.venue = venue
    }

    /**
     * @return title of the Event as a String
     */
    fun getTitle(): String {
        return this.title
    }

    /**
     * @param onEventImageListener set a callback for when the image has been loaded and is ready to use
     */
    fun setImageListener(onEventImageListener: OnEventImageListener?) {
        this.imageListener = onEventImageListener
    }

    /**
     * @param end The End date/time object
     * @return Event pointer, so more Event operations can be chained
     */
    fun setEnd(end: Calendar): Event {
        this.end = EventDateTime(end)
        return this
    }

    /**
     * @param description text description of the Event
     * @return This Event, so operations can be chained
     */
    fun setDescription(description: String): Event {
        this.description = description
        return this
    }

    /**
     * @param maxPrice maximum ticket price of the Event
     * @return This Event, so operations can be chained
     */
    fun setMaxPrice(maxPrice: Double): Event {
        this.maxPrice = maxPrice
        return this
    }

    /**
     * @param minPrice minimum ticket price of the Event
     * @return This Event, so operations can be chained
     */
    fun setMinPrice(minPrice: Double): Event {
        this.minPrice = minPrice
        return this
    }

    /**
     * @param priceVisible Indicates whether the price is public
     * @return This Event, so operations can be chained
     */
    fun setPriceVisible(priceVisible: Boolean): Event {
        this.priceVisible = priceVisible
        return this
    }

    /**
     * @return human-readable description of the Event
     */
    fun getDescription(): String {
        return description
    }

    /**
     * Formats a human-readable String from start and end time
     *
     * @param format
     * format of the times
     * @return A human-readable String describing the range of times this event takes place at
     */
    fun formatDateRange(format: String): String {
        var result = ""

        val startStr = start.formatTime(format)
        val endStr = end.formatTime(format)

        // Collapses to one time when both ends format the same. With "h:mm", this gives "7:30 PM -
        // 9:00 PM", or just "7:30 PM".
        if (startStr != endStr)
            result = start.formatTime(format) + " - " + end.formatTime(format)
        else
            result = start.formatTime(format)

        return result
    }

    /**
     * Add the event to the user's Calender<br></br>
     * Must run through a valid Context
     * @param context the Context
     */
    fun addToCalendar(context: Context) {
        var location = venue.name
        // trim with it <= ' ' strips spaces and control characters. An empty street or city drops
        // its separator, so "1 Main St", "Springfield" and "12345" give "1 Main St, Springfield
        // 12345".
        var street = venue.street.trim({ it <= ' ' })
        if (street != "")
            street += ", "
        var cityTxt = venue.city.trim({ it <= ' ' })
        if (cityTxt != "")
            cityTxt += " "
        location += "\n" + venue.address + "\n" + street + cityTxt + venue.zip

        // ACTION_INSERT opens the calendar app for the user to confirm. Nothing is written to the
        // calendar directly.
        val calIntent = Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getCalendar().timeInMillis)
                .putExtra(Events.TITLE, title)
                .putExtra(Events.DESCRIPTION, description)
                .putExtra(Events.EVENT_LOCATION, location)
                .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getCalendar().timeInMillis)

        context.startActivity(calIntent)
    }

    /**
     * Launches the user's preferred sharing client and shares this Event
     * @param context the Context to launch the Intent from
     * @param subject the subject of the shared Event
     * @param startText the text that goes above the default text about the event
     * @param endText the text that goes below the default text about the event
     */
    fun share(context: Context, subject: String, startText: String, endText: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        // The chosen share activity is cleared from the task when the task is reset from the
        // launcher.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        shareIntent.type = "text/plain"

        val thisBuilder = StringBuilder()
        var addEnter = false
        // A blank line separates startText from the title. When both are empty, the date line
        // starts the text with no leading newline.
        if (startText != "")
        {
            thisBuilder.append(startText)
            addEnter = true
        }

        if (this.title != "")
        {
            if (addEnter)
                thisBuilder.append("\n\n")

            addEnter = true
            thisBuilder.append(this.title)
        }

        if (addEnter)
            thisBuilder.append("\n")

        thisBuilder.append(context.resources.getString(R.string.share_date_time_format, getStartDateText(), getStartTimeText()))

        if (venue.name != "")
            thisBuilder.append("\n").append(context.resources.getString(R.string.share_hosted_at, venue.name))

        if (venue.address != "")
            thisBuilder.append("\n").append(venue.address)

        if (priceVisible)
            thisBuilder.append("\n").append(getPriceText(context))

        if (endText != "")
            thisBuilder.append("\n\n").append(endText)

        if (this.url != "")
            thisBuilder.append("\n\n").append(this.url)

        val details = thisBuilder.toString()

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TITLE, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, details)
        // The HTML extra carries only the event URL, not the composed text.
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, this.url)
        context.startActivity(Intent.createChooser(shareIntent, "Share via"))
    }
}
