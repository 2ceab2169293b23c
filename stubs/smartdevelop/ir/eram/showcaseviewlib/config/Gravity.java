package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Stand-in for the showcaseview library's Gravity, written for this project. auto: the guide's text
 * goes below the target when the target sits in the upper half of the screen, above it otherwise.
 */
public enum Gravity {
    /**
     * The showcaseview library also offers center, which this stub lacks.
     */
    auto
}
