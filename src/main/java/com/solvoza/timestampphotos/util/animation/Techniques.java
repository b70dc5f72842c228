package com.solvoza.timestampphotos.util.animation;

/**
 * The panel effects ImageHandlerActivity plays through YoYo.
 */
public enum Techniques {
    /** Tilts the view back and forth about its bottom edge, then leaves it as it was. */
    StandUp,
    /** Moves the view out to the right while fading it out. */
    SlideOutRight,
    /** Moves the view in from the left with a small overshoot while fading it in. */
    BounceInLeft
}
