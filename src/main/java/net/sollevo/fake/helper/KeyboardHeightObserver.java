package net.sollevo.fake.helper;

/**
 * Told by KeyboardHeightProvider each time the soft keyboard's height changes.
 */
public interface KeyboardHeightObserver {

    /**
     * @param height      pixels of the window the keyboard covers, 0 when it is closed
     * @param orientation the screen's Configuration orientation
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
