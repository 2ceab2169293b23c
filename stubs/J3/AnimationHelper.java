package J3;

/**
 * Stand-in for the app's own J3.AnimationHelper, written for this project: Login's animation
 * helper. Login only creates it and calls nothing on it, so it has no members.
 */
public final class AnimationHelper {
}
