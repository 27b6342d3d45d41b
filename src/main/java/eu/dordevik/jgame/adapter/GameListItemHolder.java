/*
 * Caches the views of one game list row: four text fields and an image, filled by
 * GameListItemAdapter.
 */
package eu.dordevik.jgame.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class GameListItemHolder {
    public TextView textName;
    public TextView textPlayer;
    public TextView textPoints;
    public TextView textGold;
    public ImageView imageGame;

    /**
     * Only the image is reset here, because getView overwrites all four texts whenever it binds a
     * valid position.
     */
    public void restoreDefaults() {
        imageGame.setImageDrawable(null);
    }
}
