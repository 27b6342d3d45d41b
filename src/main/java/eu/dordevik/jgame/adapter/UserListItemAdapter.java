/*
 * Shows user names, each with an avatar looked up by MD5, in the user list. Names come from the
 * array given to ArrayAdapter, and the image hashes come from a parallel list read at the same
 * position.
 */
package eu.dordevik.jgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dordevik.jgame.ActivityUserList;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jsgame.R;

import java.util.List;

public class UserListItemAdapter extends ArrayAdapter<String>
{
    private List<String> images;
    private ActivityUserList context;

    public UserListItemAdapter(Context context, String[] names, List<String> images) {
        // getView inflates its own row layout, so the resource id passed here is not used to build
        // rows.
        super(context, R.id.user_list_list, names);
        this.images = images;
        // The context must be an ActivityUserList, or the cast throws ClassCastException.
        this.context = (ActivityUserList)context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        final UserListItemHolder holder;

        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.activity_user_list_item, parent, false);
            holder = new UserListItemHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.user_list_user_image);
            holder.textView = (TextView) row.findViewById(R.id.user_list_user_name);
            row.setTag(holder);
        }
        else
        {
            holder = (UserListItemHolder) row.getTag();
        }

        holder.restoreDefaults();

        String md5 = images.get(position);
        // An empty hash or the literal text "null" gets the placeholder image.
        if (md5.isEmpty() || md5.equals("null")) {
            holder.imageView.setImageResource(R.drawable.character_not_found);
        } else {
            // The lookup by hash is posted through ThreadPool.addUi, and it reads
            // images.get(position) only when the task runs.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Func.setImageResourcesByMd5(holder.imageView, images.get(position), 48, 48);
                }
            };
            ThreadPool.addUi(task);
        }
        // getItem returns the name at this position from the array given to the constructor.
        holder.textView.setText(getItem(position));

        return row;
    }
}
