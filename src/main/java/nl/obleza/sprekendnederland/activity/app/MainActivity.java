/*
 * Runs the main screen: a DrawerLayout whose list, filled from the menu_items string array,
 * switches the fragment shown in one container. onCreate builds the drawer and adds the dashboard
 * on a fresh start. The click listener maps list positions 1 to 4 to the dashboard or a
 * ContentFragment with content and title arguments, and position 5 asks the service to log out
 * with the hashed device id. Every click then checks the row, sets the title from the same array
 * and closes the drawer.
 */
package nl.obleza.sprekendnederland.activity.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import nl.elvemex.lib.util.DeviceInfo;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.activity.BaseActivity;
import nl.obleza.sprekendnederland.adapter.DrawerAdapter;
import nl.obleza.sprekendnederland.fragment.ContentFragment;
import nl.obleza.sprekendnederland.fragment.DashboardFragment;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getName();

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private FrameLayout drawerContainerLayout;
    /**
     * Row titles from the menu_items resource, indexed by click position to set the title, so
     * every clickable position must lie inside this array.
     */
    private String[] menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup drawer listview
        drawerLayout = (DrawerLayout)findViewById(R.id.activity_main_drawer_layout);
        drawerContainerLayout = (FrameLayout)findViewById(R.id.activity_main_drawer_container_layout);
        drawerListView = (ListView)findViewById(R.id.activity_main_drawer_listview);

        // The adapter gets the same array used for titles, so a row's text and the title it sets
        // come from one entry; notifyDataSetChanged makes the already attached list redraw with
        // it.
        DrawerAdapter adapter = new DrawerAdapter(getApplicationContext());
        menuItems = getResources().getStringArray(R.array.menu_items);
        drawerListView.setAdapter(adapter);
        adapter.setMenuItems(menuItems);
        adapter.notifyDataSetChanged();

        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // The dashboard goes into the container as the drawer's pages do, so that they replace it
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the fragment
            // that was in the container, and adding again would stack a second dashboard on it.
            getFragmentManager().beginTransaction().add(R.id.activity_main_drawer_container_layout, DashboardFragment.newInstance(), "dashboard").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onMenuButtonTapped(View v) {
        // The list view is the drawer's panel, so this slides the menu open.
        drawerLayout.openDrawer(drawerListView);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // Stays null for position 0, for logout and for any other position, in which case no
            // transaction runs.
            Fragment fragment = null;
            Bundle bundle = null;
            String tag = "";

            switch (position) {
                case 1:
                    // Dashboard
                    fragment = new DashboardFragment();
                    tag = "dashboard";
                    break;
                // Positions 2 to 4 share ContentFragment and differ only by the content key and
                // title they pass; all three use the tag content.
                case 2:
                    // About Sprekend Nederland
                    bundle = new Bundle();
                    bundle.putString("content", "about");
                    bundle.putString("title", "Over Sprekend Nederland");
                    fragment = new ContentFragment();
                    fragment.setArguments(bundle);
                    tag = "content";
                    break;
                case 3:
                    // Algemene Voorwaarden
                    bundle = new Bundle();
                    bundle.putString("content", "terms");
                    bundle.putString("title", "Algemene voorwaarden");
                    fragment = new ContentFragment();
                    fragment.setArguments(bundle);
                    tag = "content";
                    break;
                case 4:
                    // Colofon
                    bundle = new Bundle();
                    bundle.putString("content", "colofon");
                    bundle.putString("title", "Colofon");
                    fragment = new ContentFragment();
                    fragment.setArguments(bundle);
                    tag = "content";
                    break;
                case 5:
                    // Logout
                    service.logoutUser(DeviceInfo.hashedDeviceId(MainActivity.this));
                    break;
            }

            // Switch fragment
            if (fragment != null) {
                FragmentManager fragmentManager = getFragmentManager();
                // replace removes whatever the container holds, the dashboard from onCreate or an
                // earlier page, so pages never pile up; with no back stack entry, Back does not
                // return to the previous page.
                fragmentManager.beginTransaction().replace(R.id.activity_main_drawer_container_layout, fragment, tag).commit();
            }

            // Update drawer
            drawerListView.setItemChecked(position, true);
            setTitle(menuItems[position]);
            drawerLayout.closeDrawer(drawerListView);

        }
    }

}
