/*
 * Abstract base for game list fragments, holding the root, grid and progress bar views that
 * subclasses assign.
 */
package eu.dordevik.jgame;

import android.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import eu.dordevik.jgame.tools.ThreadPool;

public abstract class FragmentGameList extends Fragment implements FragmentGame
{
    protected View rootView = null;
    protected GridView gridView = null;

    protected ProgressBar progressBar = null;

    /**
     * Queued on ThreadPool's UI queue at high priority so any thread may call it; progressBar must
     * be set by then, and INVISIBLE keeps its layout space.
     */
    protected void showProgressBar(final boolean show)
    {
        ThreadPool.addUi(new Runnable()
        {
            @Override
            public void run()
            {
                if (show)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }, ThreadPool.PRIO_HIGH);
    }

    abstract protected int getPageCount();
}
