package com.tallavex.cabinfeverapi

import java.io.Serializable

/**
 * Organizer contact details. All three default to empty strings unless set through the
 * three-argument constructor.
 */
class Organizer : Serializable {
    private var phone = ""
    private var website = ""
    private var email = ""

    constructor()

    /**
     * @param phone phone number for the organizer
     * @param website URL of organizer's website
     * @param email organizer's email address
     */
    constructor(phone: String, website: String, email: String) : this() {
        this.phone = phone
        this.website = website
        this.email = email
    }
}
