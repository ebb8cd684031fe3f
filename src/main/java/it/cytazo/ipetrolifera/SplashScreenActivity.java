/*
 * Waits for two results that arrive from other threads: the bootstrap, reported through update(),
 * and the services catalogue, reported through the listener. Each result is handed to the UI
 * thread, sets its flag there and calls startMainIfReady, so the three flags are only read and
 * written on that thread. The main activity opens only once both success flags are set and no
 * failure has been recorded. The first failure wins: after it, a later success returns early and
 * the screen keeps the message.
 */
package it.cytazo.ipetrolifera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Services;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Launcher. Runs the bootstrap and loads the services catalogue, then opens the main activity,
 * handing on the action and message of a push notification that started it. If any of the loads
 * fails, it stays open and shows the failure message.
 */
public class SplashScreenActivity extends Activity implements Observer {

    /**
     * Set once the bootstrap reports success; startMainIfReady needs both this and mServicesLoaded
     * before it opens the main activity.
     */
    private boolean mBootstrapCompleted;
    private boolean mServicesLoaded;
    /**
     * Once true, it blocks startMainIfReady for good, even if the other load succeeds later.
     */
    private boolean mFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The observer is added before start() is called, so a result the bootstrap reports soon
        // after starting has a listener.
        WarRoom.getInstance().addBoostrapObserver(this);

        // The services catalogue is read by the station pages, so it must be loaded too.
        NetworkService.getInstance().getServices(new NetworkServiceListener() {
            @Override
            public void getServicesPerformed(Services services) {
                // The catalogue is stored before the flag is posted, so the main activity finds it
                // once it opens.
                SessionDataManager.getInstance().setServices(services);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mServicesLoaded = true;
                        startMainIfReady();
                    }
                });
            }

            @Override
            public void getServicesFailed(Throwable throwable) {
                Utils.hardLong("getServicesFailed " + throwable);
                notifyFailure();
            }

            @Override
            public void getServicesFailed(int code) {
                Utils.hardLong("getServicesFailed " + code);
                notifyFailure();
            }

            @Override
            public void getServicesFailedNetworkNotAvailable() {
                Utils.hardLong("getServicesFailedNetworkNotAvailable");
                notifyFailure();
            }
        });

        // The bootstrap is started after both requests are set up.
        WarRoom.getInstance().start();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the bootstrap observers, so later notifications no longer
        // reach it.
        WarRoom.getInstance().deleteBootstrapObserver(this);
        super.onDestroy();
    }

    /**
     * Called on a pool thread: a null argument means the bootstrap completed, Boolean.FALSE that it
     * failed.
     */
    @Override
    public void update(Observable observable, final Object data) {
        if (data == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBootstrapCompleted = true;
                    startMainIfReady();
                }
            });
        } else {
            // Any non-null argument counts as a failure here, not only Boolean.FALSE.
            notifyFailure();
        }
    }

    private void notifyFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFailed = true;
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                TextView message = (TextView) findViewById(R.id.splash_message);
                message.setText(R.string.bootstrap_failed);
                message.setVisibility(View.VISIBLE);
            }
        });
    }

    private void startMainIfReady() {
        // Example: if the services arrive first, this returns while mBootstrapCompleted is false;
        // the bootstrap callback calls it again and it passes. isFinishing stops a second call
        // after finish() from starting the main activity twice.
        if (mFailed || !mBootstrapCompleted || !mServicesLoaded || isFinishing()) {
            return;
        }

        Intent intent = new Intent(this, Api.class);
        // The action is copied so the main activity can tell it was started from a notification;
        // the message is copied only when the launching intent has one.
        intent.setAction(getIntent().getAction());
        if (getIntent().hasExtra(Constants.EXTRA_MESSAGE)) {
            intent.putExtra(Constants.EXTRA_MESSAGE, getIntent().getStringExtra(Constants.EXTRA_MESSAGE));
        }
        startActivity(intent);
        finish();
    }
}
