/*
 * Caches the image button of one character row and resets its alpha and description before the row
 * is reused.
 */
package eu.dordevik.jgame.adapter;

import android.widget.ImageButton;

public class UserCharacterItemHolder
{
    public ImageButton imageButton;

    public void restoreDefaults() {
        imageButton.setAlpha(1f);
        imageButton.setContentDescription("");

    }
}
