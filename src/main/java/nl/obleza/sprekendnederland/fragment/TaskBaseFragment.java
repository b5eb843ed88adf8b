/*
 * Base for fragments that need ApiManagerService: it binds to the service through the application
 * context when started and unbinds when stopped. The binder delivers the service into the
 * protected service field, and subclasses learn of connect and disconnect through the two empty
 * hooks.
 */
package nl.obleza.sprekendnederland.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import nl.obleza.sprekendnederland.api.ApiManagerService;

public class TaskBaseFragment extends Fragment
{
    /**
     * Null until the asynchronous bind completes and again after a disconnect, so subclasses
     * should use it from serviceDidConnect on.
     */
    protected ApiManagerService service;

    protected ServiceConnection apiManagerServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            ApiManagerService.ApiManagerServiceBinder apiManagerServiceBinder = (ApiManagerService.ApiManagerServiceBinder)binder;

            service = apiManagerServiceBinder.getService();

            serviceDidConnect();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            service = null;

            serviceDidDisconnect();
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();

        Intent intent = new Intent(getActivity(), ApiManagerService.class);
        // Binding is asynchronous; the service field is filled later in onServiceConnected.
        getActivity().getApplicationContext().bindService(intent, apiManagerServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Pairs with the bind made in onStart, so each start and stop leaves one binding at most.
        getActivity().getApplicationContext().unbindService(apiManagerServiceConnection);
    }

    protected void serviceDidConnect()
    {

    }

    protected void serviceDidDisconnect()
    {

    }

    public void hideAnimation()
    {

    }
}
