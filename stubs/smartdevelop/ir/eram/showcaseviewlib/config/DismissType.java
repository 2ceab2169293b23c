package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Stand-in for the showcaseview library's DismissType, written for this project. selfView: a tap on
 * the guide itself (the lit target or its text) dismisses it.
 */
public enum DismissType {
    /**
     * The showcaseview library also has other dismiss types, such as outside and anywhere, which
     * this stub lacks.
     */
    selfView
}
