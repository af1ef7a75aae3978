package com.evvotra.appdata;

/**
 * How the event being created was started; both are cleared once the event is created.
 */
public class AppFlags {

    /**
     * The event is created from a complaint: the request carries its complaint_id.
     */
    public static boolean fromRequest;

    /**
     * The event is created by an organization admin.
     */
    public static boolean fromSMOWEvent;
}
