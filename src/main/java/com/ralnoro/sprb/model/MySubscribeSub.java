package com.ralnoro.sprb.model;

/**
 * One entry listed under a subscribed source: an article of that source.
 */
public class MySubscribeSub extends Subscribe {
}
