package com.tallavex.cabinfeverapi;

/**
 * Layout resource IDs inflated by EventLayout.
 */
public final class LayoutRes {

    public static final int event_list_item = R.layout.event_list_item;
}
