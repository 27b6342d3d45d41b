/*
 * Shows the character resources as image buttons in a grid and checks each one against the user's
 * achievements. For each resource, getView collects the names of required achievements the user
 * lacks. A resource with missing achievements is drawn faded and its click shows a toast listing
 * them. Any other resource is drawn normally and its click passes the resource to the hosting
 * ActivityUserCharacter.
 */
package eu.dordevik.jgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import eu.dordevik.jgame.ActivityUserCharacter;
import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.object.CharacterResource;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

import java.util.ArrayList;
import java.util.Iterator;

public class UserCharacterItemAdapter extends BaseAdapter
{
    private ArrayList<CharacterResource> resources;
    private ActivityUserCharacter context;
    private final ApiObject achievements;

    public UserCharacterItemAdapter(Context context, ArrayList<CharacterResource> resources, ApiObject achievements) {
        // The context must be an ActivityUserCharacter, or the cast throws ClassCastException.
        this.context = (ActivityUserCharacter)context;
        this.resources = resources;
        this.achievements = achievements;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        final UserCharacterItemHolder holder;

        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.activity_user_character_item, parent, false);
            holder = new UserCharacterItemHolder();
            holder.imageButton = (ImageButton) row.findViewById(R.id.user_character_item);
            row.setTag(holder);
        }
        else
        {
            holder = (UserCharacterItemHolder) row.getTag();
        }

        holder.restoreDefaults();

        // get current resource
        final CharacterResource resource = resources.get(position);

        // check required achievements
        final ApiObject requiredAchievementIds = resource.getApiObject("achievements");
        ArrayList<String> missingAchievements = new ArrayList<>();
        // Only integer keys of the resource's "achievements" object count as required ids. The
        // value stored under each key is the text shown to the user.
        Iterator<String> requiredAchievementIterator = requiredAchievementIds.keys();
        while (requiredAchievementIterator.hasNext()) {
            String achievementId = requiredAchievementIterator.next();
            if (Func.isInteger(achievementId) && !achievements.has(achievementId)) {
                missingAchievements.add(requiredAchievementIds.optString(achievementId));
            }
        }

        // Locked resources get a faded image and a low alpha. restoreDefaults sets the alpha back
        // to 1 when the button is reused.
        if (missingAchievements.size() > 0) {
            // deactivate element
            Func.setImage(holder.imageButton, resource, 0.05f);
            holder.imageButton.setAlpha(0.2f);
            // add listener with toast
            String achievementCaption = "user_character_require_achievement";
            // The string key is made plural for more than one missing achievement. With two
            // missing, the key is "user_character_require_achievements", followed by one line for
            // each name.
            if (missingAchievements.size() > 1) {
                achievementCaption += "s";
            }
            String achievementText = Vars.getString(achievementCaption);
            for (String achievement : missingAchievements) {
                achievementText += "\n" + achievement;
            }
            // The locked text is kept in the content description, and the click listener reads it
            // back from there for its toast.
            holder.imageButton.setContentDescription(achievementText);
            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show toast
                    Toast.makeText(context, holder.imageButton.getContentDescription(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // activate element
            Func.setImage(holder.imageButton, resource);
            // add listener
            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the chosen resource to the hosting activity.
                    context.setResource(resource);
                }
            });
        }



        return row;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from the resources list; getItem always returns null and
        // getItemId always returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
