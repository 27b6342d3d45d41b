/*
 * Binds a list of game revisions to grid rows showing name, player count, points, gold and an
 * image. setList wraps each ApiObject in a GameRevision and replaces the adapter's contents.
 * getView then fills a recycled or newly inflated row through a GameListItemHolder. Callers read
 * entries back with getListItem, because getItem always returns null.
 */
package eu.dordevik.jgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.object.GameRevision;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jsgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * getCount reports the size of gameRevisions, so the list view asks for rows 0 to size-1.
 */
public class GameListItemAdapter extends BaseAdapter {
    private Context context;
    private final List<GameRevision> gameRevisions ;

    public GameListItemAdapter(Context context) {
        this.context = context;
        gameRevisions = new ArrayList<>();
    }

    /**
     * Clears the old entries first, so each call replaces the contents instead of appending to
     * them. An empty list leaves the adapter with zero rows.
     */
    public void setList(List<ApiObject> list) {
        this.gameRevisions.clear();
        for (ApiObject object : list) {
            this.gameRevisions.add(new GameRevision(object));
        }
    }

    /**
     * Goes straight to the ArrayList, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public GameRevision getListItem(int position) {
        return gameRevisions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        GameListItemHolder holder;

        // Inflates only when the list view has no row to recycle; the holder is tagged onto the
        // row so later reuses skip the findViewById lookups.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_game_list_item, parent, false);

            holder = new GameListItemHolder();
            holder.textName = (TextView) row.findViewById(R.id.grid_item_label);
            holder.textPlayer = (TextView) row.findViewById(R.id.grid_item_player_text);
            holder.textPoints = (TextView) row.findViewById(R.id.grid_item_points_text);
            holder.textGold = (TextView) row.findViewById(R.id.grid_item_gold_text);
            holder.imageGame = (ImageView) row.findViewById(R.id.grid_item_image);
            row.setTag(holder);
        }
        else
        {
            holder = (GameListItemHolder) row.getTag();
        }

        // Locks on the adapter, the same object setList would run on. The image is cleared first
        // so a recycled row does not keep the previous revision's picture while Func.setImage
        // loads the new one.
        synchronized(this) {
            holder.restoreDefaults();
            // If the position is past the end of the list, the row keeps its cleared image and
            // whatever texts it last showed.
            if (gameRevisions.size()>position) {
                //text
                holder.textName.setText(gameRevisions.get(position).getString("name"));
                holder.textPlayer.setText(gameRevisions.get(position).getString("count_player"));
                holder.textPoints.setText(gameRevisions.get(position).getString("points"));
                holder.textGold.setText(gameRevisions.get(position).getString("gold"));
                // image
                Func.setImage(holder.imageGame, gameRevisions.get(position));
            }
        }
        return row;
    }

    @Override
    public int getCount() {
        return gameRevisions.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are reached through getListItem; this always returns null, and getItemId always
        // returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
