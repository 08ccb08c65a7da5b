package com.gallery;

/**
 * Stand-in for the photo-picker library's options (not served here): the pick modes.
 */
public class PickConfig {
    public static final int MODE_SINGLE_PICK = 1;
}
