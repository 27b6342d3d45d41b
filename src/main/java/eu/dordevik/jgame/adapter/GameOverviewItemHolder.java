/*
 * Caches the views of one game overview row and manages a growing set of avatar image views. Each
 * avatar is cloned from the template image, placed at a fixed horizontal step, and added to the
 * row's layout. Once created, an avatar stays with the holder when the row is recycled.
 */
package eu.dordevik.jgame.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.dordevik.jgame.tools.Func;

import java.util.ArrayList;

public class GameOverviewItemHolder
{
    public RelativeLayout layout;
    public ImageView template;
    public ImageView imageView;
    /**
     * Grows only through getUserImage and is never shrunk, so a recycled row keeps every slot it
     * has ever needed.
     */
    private ArrayList<ImageView> userImages = new ArrayList<>();
    /**
     * The horizontal distance between neighbouring avatars, 36dp converted to pixels.
     */
    private final float imageIndent = Func.convertDpToPx(36);
    public float viewIndent = 0;
    public ImageButton button_add;
    public ImageButton button_share;
    public ImageButton button_play;
    public ImageButton button_invite_accept;
    public ImageButton button_invite_deny;
    public ImageButton button_info;
    public TextView view_name;

    /**
     * Avatars are hidden rather than removed, and their highlight and invite fading are undone, so
     * slots can be reused for another session.
     */
    public void restoreDefaults() {
        for (int i=0; i < userImages.size(); i++) {
            userImages.get(i).setVisibility(View.INVISIBLE);
            userImages.get(i).setBackgroundResource(0);
            userImages.get(i).setAlpha(1f);

        }
        button_add.setVisibility(View.INVISIBLE);
        button_share.setVisibility(View.INVISIBLE);
        button_play.setVisibility(View.INVISIBLE);
        button_invite_accept.setVisibility(View.INVISIBLE);
        button_invite_deny.setVisibility(View.INVISIBLE);
        button_info.setVisibility(View.INVISIBLE);
        view_name.setText("");
    }

    public ImageView getUserImage(int i) {
        // Creates every missing slot up to i. With no slots and i = 2, it clones slots 0, 1 and 2
        // at x = viewIndent, viewIndent + 36dp and viewIndent + 72dp, and adds each one to the
        // layout.
        if (userImages.size()-1 < i) {
            for (int j = userImages.size(); j <= i; j++) {
                userImages.add(j, Func.clone(template));
                userImages.get(j).setX(viewIndent + j*imageIndent);
                layout.addView(userImages.get(j));
            }
        }
        return userImages.get(i);
    }
}
