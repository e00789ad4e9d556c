package com.tallavex.cabinfeverapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * The place an Event is held. Every field defaults to an empty string and the id to -1 unless set
 * through the full constructor, in the order EventSearch reads them.
 */
public class Venue implements Serializable {

    private String name = "";
    private String address = "";
    private String city = "";
    private String state = "";
    private String zip = "";
    private String country = "";
    private String phone = "";
    private String website = "";
    private String description = "";
    private String longitude = "";
    private String latitude = "";
    private String geoAddress = "";
    private int venueId = -1;

    public Venue() {
    }

    public Venue(String name, String address, String city, String state, String zip, String country,
                 String phone, String website, String description, String longitude, String latitude,
                 String geoAddress, int venueId) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.phone = phone;
        this.website = website;
        this.description = description;
        this.longitude = longitude;
        this.latitude = latitude;
        this.geoAddress = geoAddress;
        this.venueId = venueId;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the street address line
     */
    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getWebsite() {
        return website;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getVenueId() {
        return venueId;
    }

    /**
     * Opens the venue in the user's map app: at its coordinates when it has them, else by its
     * address.
     */
    public void openMap(Context context) {
        String query;
        if (!latitude.equals("") && !longitude.equals("")) {
            query = latitude + "," + longitude + "(" + name + ")";
        } else {
            query = (geoAddress.equals("") ? address + " " + city + " " + state + " " + zip : geoAddress).trim();
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))));
    }

    /**
     * Shares the venue as plain text: the message names the venue where "%v" stands in it, or is the
     * generic message when the venue has no name, followed by its address and website.
     */
    public void share(Context context, String genericMessage, String namedMessage) {
        StringBuilder text = new StringBuilder(name.equals("") ? genericMessage : namedMessage.replace("%v", name));
        if (!address.equals("")) {
            text.append("\n").append(address);
        }
        String cityLine = (city + " " + state + " " + zip).trim();
        if (!cityLine.equals("")) {
            text.append("\n").append(cityLine);
        }
        if (!website.equals("")) {
            text.append("\n\n").append(website);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
