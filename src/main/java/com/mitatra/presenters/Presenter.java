package com.mitatra.presenters;

/**
 * Base of the screens' presenters.
 */
public class Presenter {
}
