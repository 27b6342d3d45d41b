/*
 * Caches the avatar and name views of one user list row, and clears the background and text before
 * reuse.
 */
package eu.dordevik.jgame.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class UserListItemHolder
{
    public ImageView imageView;
    public TextView textView;

    public void restoreDefaults() {
        imageView.setBackgroundResource(0);
        textView.setText("");
    }
}
