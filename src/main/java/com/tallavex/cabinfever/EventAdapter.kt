/*
 * Binds a list of events to RecyclerView rows. onCreateViewHolder inflates the item layout and
 * records image size limits from the screen, and onBindViewHolder fills a row's text, image,
 * distance and click listeners from the event at that position. A row whose title equals the
 * blank_event_title string is shown in a reduced blank state through setBlankState. setBlankState
 * and setEventImage act on currentHolder, which onBindViewHolder sets to each holder as it binds,
 * so they affect the most recently bound row. Distance appears only when the location preference,
 * a non-null location, the fine location permission and well-formed coordinates all hold.
 */
package com.tallavex.cabinfever

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.cabinfeverapi.Event
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * events may be null, in which case the adapter reports zero items; location may be null, in which
 * case the distance text is not set.
 */
class EventAdapter(
    private var events: List<Event>?,
    private val itemLayoutId: Int,
    internal val activity: FragmentActivity,
    location: Coordinates?
) : RecyclerView.Adapter<EventAdapter.EventViewHolder>() {

    //Attributes
    private var maxImageHeight = 0
    /**
     * Both limits are zero until onCreateViewHolder first runs and are recomputed on each of its
     * calls; onBindViewHolder copies them onto the image view.
     */
    private var maxImageWidth = 0
    /**
     * Holder most recently passed to onBindViewHolder; setBlankState and setEventImage operate on
     * it rather than on a holder passed in.
     */
    private var currentHolder: EventViewHolder? = null
    /**
     * Device position used for distances, fixed at construction.
     */
    private val location: Coordinates?

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val buttonBar: TableLayout
        var happeningNowBanner: TextView
        var title: TextView
        var address: TextView
        var time: TextView
        var date: TextView
        var location: TextView
        var distance: TextView
        var price: TextView
        var description: TextView
        var image: ImageView
        val shareButton: ImageButton
        val calendarButton: ImageButton
        val mapButton: ImageButton

        // Every lookup is cast with as, so an item layout lacking any of these ids fails when the
        // holder is built.
        init {
            buttonBar = itemView.findViewById<View>(R.id.button_bar) as TableLayout
            happeningNowBanner = itemView.findViewById<View>(R.id.happening_now_banner) as TextView
            title = itemView.findViewById<View>(R.id.event_title) as TextView
            address = itemView.findViewById<View>(R.id.event_address) as TextView
            time = itemView.findViewById<View>(R.id.event_time) as TextView
            date = itemView.findViewById<View>(R.id.event_date) as TextView
            location = itemView.findViewById<View>(R.id.event_location) as TextView
            distance = itemView.findViewById<View>(R.id.event_distance) as TextView
            price = itemView.findViewById<View>(R.id.event_price) as TextView
            description = itemView.findViewById<View>(R.id.event_short_description) as TextView
            image = itemView.findViewById<View>(R.id.event_image) as ImageView
            shareButton = itemView.findViewById<View>(R.id.shareButton) as ImageButton
            calendarButton = itemView.findViewById<View>(R.id.calendarButton) as ImageButton
            mapButton = itemView.findViewById<View>(R.id.mapButton) as ImageButton
        }
    }

    companion object EventAdapterCompanion {
        /**
         * Shared by every adapter instance because it lives in the companion object; when true,
         * onBindViewHolder prints the coordinates it checks to standard output.
         */
        private var debugLogging = false
        fun setDebugLogging(status: Boolean) {
            debugLogging = status
        }
    }

    init {
        this.location = location
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EventViewHolder {

        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so its layout params apply.
        val view = LayoutInflater.from(viewGroup.context).inflate(itemLayoutId, viewGroup, false)

        //Determine the maximum image size from the screen size
        val display = (activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        // Example: a 1080 by 1920 display gives a width limit of 1038 and a height limit of 640.
        maxImageWidth = size.x - 42
        maxImageHeight = size.y / 3

        return EventViewHolder(view)
    }

    public override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        // getItemCount reports zero when events is null, so no position is requested and the !! is
        // reached only with a list present.
        val event = events!![position]
        val venue = event.getVenue()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Must be assigned before setBlankState is called below, since setBlankState changes the
        // views of currentHolder.
        currentHolder = holder
        val dateRange: String

        //Initialize the gui components
        holder.image = holder.itemView.findViewById<View>(R.id.event_image) as ImageView
        holder.happeningNowBanner = holder.itemView.findViewById<View>(R.id.happening_now_banner) as TextView
        holder.title = holder.itemView.findViewById<View>(R.id.event_title) as TextView
        holder.address = holder.itemView.findViewById<View>(R.id.event_address) as TextView
        holder.time = holder.itemView.findViewById<View>(R.id.event_time) as TextView
        holder.date = holder.itemView.findViewById<View>(R.id.event_date) as TextView
        holder.location = holder.itemView.findViewById<View>(R.id.event_location) as TextView
        holder.distance = holder.itemView.findViewById<View>(R.id.event_distance) as TextView
        holder.price = holder.itemView.findViewById<View>(R.id.event_price) as TextView
        holder.description = holder.itemView.findViewById<View>(R.id.event_short_description) as TextView

        //Load the event information into the fields
        holder.title.text = event.getTitle()

        // A blank event is recognised only by its title matching blank_event_title. setBlankState
        // runs first so its hiding and image clearing come before the description and image are
        // set. Any other event restores every field that the blank state hid.
        if (event.getTitle() == activity.resources.getString(R.string.blank_event_title)) {
            setBlankState(true)
            // A recycled holder may carry a DetailClickListener from an earlier event, so it is
            // cleared; the map, share and calendar buttons keep their old listeners but sit in the
            // hidden button bar.
            holder.itemView.setOnClickListener(null)
            holder.description.text = event.getDescription()
            holder.image.setImageBitmap(event.getImage())
        } else {
            //Load the button bar
            holder.time.text = event.getFormattedTimeRange()
            setBlankState(false)
            // Listeners are rebuilt on every bind so a recycled row always acts on the event now
            // shown in it.
            holder.mapButton.setOnClickListener(RowMapClickListener(event))
            holder.shareButton.setOnClickListener(RowShareClickListener(this, event))
            holder.calendarButton.setOnClickListener(CalendarClickListener(event))
            holder.itemView.setOnClickListener(DetailClickListener(this, event))

            // Dates come from the event's text forms: start and end both "A" give "A", start "A"
            // and end "B" give "A - B", and if either is empty the date line is blank.
            if (event.getStartDateText() != "" && event.getEndDateText() != "") {
                if (event.getStartDateText() == event.getEndDateText()) {
                    dateRange = event.getStartDateText()
                } else {
                    dateRange = event.getStartDateText() + " - " + event.getEndDateText()
                }
            } else {
                dateRange = ""
            }

            //If the event has already started
            if (event.getStart().before(Calendar.getInstance())) {
                holder.happeningNowBanner.visibility = View.VISIBLE
            } else {
                holder.happeningNowBanner.visibility = View.GONE
            }

            holder.date.text = dateRange
            holder.location.text = venue.name
            holder.address.text = venue.address
            holder.price.text = event.getPriceText(activity)
            holder.description.text = event.getDescription()

            //If the user has allowed location use and we have location data, then update the distance
            if (prefs.getBoolean("Use_Location", activity.resources.getBoolean(R.bool.default_use_location))) {
                val distanceCalculator = DistanceCalculator()
                // Without a location the distance text is not set by this bind.
                if (null != location) {
                    val currentLatitude = location.latitude
                    val currentLongitude = location.longitude
                    val venueLatitude = venue.latitude
                    val venueLongitude = venue.longitude
                    // Even with the preference on, the distance is computed only when the fine
                    // location permission is held.
                    val permission = MainActivity.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    val units: String
                    val decimalMatcherVenue: Matcher
                    val decimalMatcherLatLong: Matcher
                    var distance: Double?

                    if (permission) {
                        //Pattern to check if the venue and current coordinates are in the correct format
                        val pattern = Pattern.compile("^[-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?)\\s*,\\s*[-+]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$")

                        decimalMatcherVenue = pattern.matcher(venueLatitude + ", " + venueLongitude)
                        // A null current coordinate would print as "null" and fail the match, so
                        // the !! uses below run only on non-null values.
                        decimalMatcherLatLong = pattern.matcher(currentLatitude.toString() + ", " + currentLongitude)

                        if (debugLogging) {
                            System.out.println(
                                ("decimalMatcherVenue: " + decimalMatcherVenue.matches()
                                        + "\nvenueLat: " + venueLatitude + "\nvenueLong:" + venueLongitude
                                        + "\ncurrentLat: " + currentLatitude + "\ncurrentLong: " + currentLongitude)
                            )
                        }

                        // Both the venue and the current coordinates must match; otherwise the
                        // distance text is cleared.
                        if (decimalMatcherVenue.matches() && decimalMatcherLatLong.matches()) {
                            // The result is taken as kilometres: it is labelled km as is, or
                            // converted by toMiles when metric is off.
                            distance = distanceCalculator.haversine(
                                venueLatitude.toDouble(),
                                venueLongitude.toDouble(),
                                currentLatitude!!,
                                currentLongitude!!
                            )

                            // Use_Metric set to false, or unset with default_use_metric false,
                            // switches to miles.
                            if (!prefs.getBoolean("Use_Metric", activity.resources.getBoolean(R.bool.default_use_metric))) {
                                distance = distanceCalculator.toMiles(distance!!)
                                units = "mi"
                            } else {
                                units = "km"
                            }

                            //Round to two decimals; the format must use '.' so it can be parsed back
                            val df = DecimalFormat("###.##", DecimalFormatSymbols(Locale.US))
                            // Example: 12.3456 formats to "12.35", parses back to 12.35 and shows
                            // as "12.35km"; 3.0 formats to "3" and shows as "3.0km", with no space
                            // before the unit.
                            distance = java.lang.Double.valueOf(df.format(distance))
                            holder.distance.text = distance!!.toString() + units
                        } else {
                            holder.distance.text = ""
                        }
                    } else {
                        holder.distance.text = ""
                    }
                }
            } else {
                holder.distance.text = ""
            }

            //Load the event image, or the default image if enabled
            val bitmap = event.getImage()
            // With no bitmap and the default image off, the image view is cleared.
            if (null != bitmap) {
                // An event bitmap always wins; the Use_Default_Image preference is read only when
                // the event has no bitmap.
                holder.image.setImageBitmap(bitmap)
            } else if (prefs.getBoolean(
                    "Use_Default_Image",
                    activity.resources.getBoolean(R.bool.default_use_default_image)
                )
            ) {
                holder.image.setImageDrawable(activity.resources.getDrawable(R.drawable.cf_official_feature))
            } else {
                holder.image.setImageDrawable(null)
            }

            //Set max sizes as determined in onCreateViewHolder
            holder.image.maxHeight = maxImageHeight
            holder.image.maxWidth = maxImageWidth
        }
    }

    /**
     * Hides or restores the fields of currentHolder, not of a given holder. Text fields use
     * INVISIBLE, keeping their space, while the banner, image and button bar use GONE and free it.
     * Restoring does not touch the banner; onBindViewHolder sets its visibility after calling this
     * with false.
     */
    fun setBlankState(isBlank: Boolean) {
        if (isBlank) {
            if (currentHolder != null && currentHolder!!.happeningNowBanner != null) currentHolder!!.happeningNowBanner.visibility =
                View.GONE
            if (currentHolder != null && currentHolder!!.time != null) currentHolder!!.time.visibility =
                View.INVISIBLE
            if (currentHolder != null && currentHolder!!.date != null) currentHolder!!.date.visibility =
                View.INVISIBLE
            if (currentHolder != null && currentHolder!!.location != null) currentHolder!!.location.visibility =
                View.INVISIBLE
            if (currentHolder != null && currentHolder!!.address != null) currentHolder!!.address.visibility =
                View.INVISIBLE
            if (currentHolder != null && currentHolder!!.distance != null) currentHolder!!.distance.visibility =
                View.INVISIBLE
            if (currentHolder != null && currentHolder!!.price != null) currentHolder!!.price.visibility =
                View.INVISIBLE
            if (currentHolder != null && currentHolder!!.image != null) currentHolder!!.image.visibility =
                View.GONE
            if (currentHolder != null && currentHolder!!.buttonBar != null) currentHolder!!.buttonBar.visibility =
                View.GONE
            // The image is also emptied; onBindViewHolder then sets the blank event's own image
            // after this returns, though the view stays GONE.
            if (currentHolder != null && currentHolder!!.image != null) currentHolder!!.image.setImageBitmap(
                null
            )
        } else {
            if (currentHolder != null && currentHolder!!.time != null) currentHolder!!.time.visibility = View.VISIBLE
            if (currentHolder != null && currentHolder!!.date != null) currentHolder!!.date.visibility = View.VISIBLE
            if (currentHolder != null && currentHolder!!.location != null) currentHolder!!.location.visibility =
                View.VISIBLE
            if (currentHolder != null && currentHolder!!.address != null) currentHolder!!.address.visibility =
                View.VISIBLE
            if (currentHolder != null && currentHolder!!.distance != null) currentHolder!!.distance.visibility =
                View.VISIBLE
            if (currentHolder != null && currentHolder!!.price != null) currentHolder!!.price.visibility =
                View.VISIBLE
            if (currentHolder != null && currentHolder!!.image != null) currentHolder!!.image.visibility =
                View.VISIBLE
            if (currentHolder != null && currentHolder!!.buttonBar != null) currentHolder!!.buttonBar.visibility =
                View.VISIBLE
        }
    }

    public override fun getItemCount(): Int {
        return if (events == null) 0 else events!!.size
    }

    /**
     * Puts the bitmap on the most recently bound row's image view; a null bitmap clears it, and
     * nothing happens before the first bind.
     */
    fun setEventImage(bitmap: Bitmap?) {
        if (currentHolder != null && currentHolder!!.image != null)
            currentHolder!!.image.setImageBitmap(bitmap)
    }

    /**
     * An empty list is ignored and the previous events stay. Only the list is swapped; the
     * RecyclerView redraws after the caller sends a change notification.
     */
    fun updateEvents(receivedEvents: List<Event>) {
        if (receivedEvents.isNotEmpty()) {
            events = receivedEvents
        }
    }
}
