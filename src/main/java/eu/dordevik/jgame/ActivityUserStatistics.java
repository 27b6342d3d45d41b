/*
 * Opens a statistics link for the current account: on creation it shows a progress bar and queues
 * a network task that asks ApiUserAccount for access. An ok answer opens the returned URL with a
 * view intent and closes this screen, a premium-required answer opens the payment screen instead,
 * and other answers are shown as text. UI changes are posted through MainActivity.instance, and
 * pressing back cancels the task.
 */
package eu.dordevik.jgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.dordevik.jgame.api.ApiObject;
import eu.dordevik.jgame.api.ApiUserAccount;
import eu.dordevik.jgame.tools.Func;
import eu.dordevik.jgame.tools.ThreadPool;
import eu.dordevik.jgame.tools.Vars;
import eu.dordevik.jsgame.R;

public class ActivityUserStatistics extends Activity
{
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Kept so onBackPressed can cancel the request; it is assigned inside the addNetwork call.
     */
    private AsyncTask<Void, Void, Void> apiRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_statistics);

        textView = (TextView) findViewById(R.id.user_statistics_message);
        progressBar = (ProgressBar) findViewById(R.id.user_statistics_progressbar);

        load();
    }

    private void load()
    {
        setMessage("");
        loadingShow();

        final ActivityUserStatistics statistics = this;
        ThreadPool.addNetwork(apiRequest = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... arg0)
            {
                ApiUserAccount api = ApiUserAccount.instance(Func.getAccount());
                final ApiObject apiObject = api.get_statistic_access();
                // A request cancelled by back press still returns; its result is dropped here, but
                // the progress bar is hidden below either way.
                if (!isCancelled())
                {
                    if (apiObject.getStatus().equals("ok"))
                    {
                        String url = apiObject.getString("statistic_access_url");
                        // The standard view action, so any app that handles the URL can open it;
                        // it is started from the main activity, not this one.
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        try
                        {
                            MainActivity.instance.startActivity(viewIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // When no app handles the URL the error is only logged, and this
                            // screen still closes.
                            e.printStackTrace();
                        }
                        statistics.finish();
                    }
                    else if (apiObject.has("message"))
                    {
                        String message = apiObject.getString("message");
                        // This exact key leads to the payment screen instead of a message; other
                        // keys become display text through Vars.getString.
                        if (message.equals("api_user_account_premium_required"))
                        {
                            MainActivity.instance.showActivityPayment();
                            statistics.finish();
                        }
                        else
                        {
                            setMessage(Vars.getString(message, "api_user_account_"));
                        }
                    }
                    else
                    {
                        // Neither an ok status nor a message key: a plain "error" text is shown.
                        setMessage("error");
                    }
                }
                statistics.loadingHide();
                return null;
            }
        });
    }

    private void loadingShow()
    {
        MainActivity.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadingHide()
    {
        MainActivity.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setMessage(final String message)
    {
        MainActivity.instance.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty message hides the text view, as load does before each request.
                if (message.isEmpty())
                {
                    textView.setText("");
                    textView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    textView.setText(message);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        if (apiRequest != null)
        {
            // cancel(true) also interrupts the running thread; the activity finishes whether or
            // not a request existed.
            apiRequest.cancel(true);
        }
        finish();
    }
}
