package cn.com.syretix.anyscope.activities;

/**
 * Text typed on the panel's surface, committed to the native player.
 */
class SDLInputConnection {
    public static native void nativeCommitText(String text, int newCursorPosition);
}
