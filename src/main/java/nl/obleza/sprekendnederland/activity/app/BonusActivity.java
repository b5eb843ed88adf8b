/*
 * Lists each theme with its progress as a percentage. Once the service connects, the activity asks
 * for the themes. The reply arrives as a broadcast whose action is the GetThemesCommand class
 * name. The receiver, registered only between onStart and onStop, fills the list adapter from the
 * "data" extra.
 */
package nl.obleza.sprekendnederland.activity.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.api.command.GetThemesCommand;
import nl.obleza.sprekendnederland.model.Theme;
import nl.obleza.sprekendnederland.model.ThemesArrayList;

/**
 * Lists every theme with the user's progress in it.
 */
public class BonusActivity extends BaseActivity {

    private static final String TAG = BonusActivity.class.getName();

    private ListView listView;
    private ProgressBar progressBar;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);

        listView = (ListView) findViewById(R.id.activity_bonus_listview);
        progressBar = (ProgressBar) findViewById(R.id.activity_bonus_progress_bar);

        // Each row reuses the drawer item layout and puts the plain string into its title view.
        adapter = new ArrayAdapter<String>(this, R.layout.list_item_drawer, R.id.list_item_drawer_title);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        doComScore("sprekendnederland.app.bonus");

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(GetThemesCommand.class.getName());
        // The connection callback that sends the request runs after onStart returns, so the
        // receiver is already in place for the reply.
        registerReceiver(apiManagerReceiver, apiManagerFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(apiManagerReceiver);
    }

    @Override
    protected void serviceDidConnect() {
        service.getThemes();
    }

    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Response response = extras.getParcelable("response");

            progressBar.setVisibility(View.GONE);

            // Status 1 means success; any other code, including -1 for a local failure, shows the
            // message and leaves the list as it was.
            if (response.getStatusCode() != 1) {
                Toast.makeText(BonusActivity.this, response.getStatusMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            ThemesArrayList themes = extras.getParcelable("data");
            // Cleared first so a second reply, such as after a restart triggers getThemes again,
            // does not duplicate rows.
            adapter.clear();
            for (Theme theme : themes) {
                // progress is a fraction: 0.456 gives Math.round(45.6) = 46, shown as "name: 46%".
                adapter.add(theme.name + ": " + Math.round(theme.progress * 100) + "%");
            }
        }
    };
}
