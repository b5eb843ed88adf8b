/*
 * Loads and shows one content page by its key. The view shows the title argument at once and
 * records the page view. When the service connects, the fragment asks for the page. The receiver,
 * registered on the activity between onResume and onPause, parses the reply body and fills the
 * title and HTML text only when the reply's key matches this fragment's key.
 */
package nl.obleza.sprekendnederland.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import nl.elvemex.lib.api.response.Response;
import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.api.command.GetContentCommand;

/**
 * Shows a content page: the "content" argument is the page's key, "title" its title until the
 * page arrives.
 */
public class ContentFragment extends BaseFragment {

    private static final String TAG = ContentFragment.class.getName();

    private TextView titleTextView;
    private TextView contentTextView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);

        titleTextView = (TextView) view.findViewById(R.id.fragment_content_title_textview);
        contentTextView = (TextView) view.findViewById(R.id.fragment_content_textview);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_content_progressbar);

        // Shown before the page arrives; the reply replaces it with the server's title.
        titleTextView.setText(getArguments().getString("title"));

        // The key is appended to the page name, so each content page is counted separately.
        doComScore("sprekendnederland.app.content." + getArguments().getString("content"));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter apiManagerFilter = new IntentFilter();
        apiManagerFilter.addAction(GetContentCommand.class.getName());
        // Registered on the activity, so it must be unregistered from that same activity in
        // onPause; any other listener for this action receives the same broadcasts.
        getActivity().registerReceiver(apiManagerReceiver, apiManagerFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(apiManagerReceiver);
    }

    @Override
    protected void serviceDidConnect() {
        service.getContent(getArguments().getString("content"));
    }

    private BroadcastReceiver apiManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Response response = intent.getExtras().getParcelable("response");

            // Hidden for every reply, success or failure.
            progressBar.setVisibility(View.GONE);

            if (response.getStatusCode() != 1) {
                Toast.makeText(getActivity(), response.getStatusMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // GetContentCommand hands on no parsed object, so the page is read from the body.
            try {
                // The body must have the form {"result": {"key", "title", "html"}}; a missing
                // field throws JSONException, which is only printed and leaves the view unchanged.
                JSONObject page = new JSONObject(response.getData()).getJSONObject("result");
                // Another page's late reply is not shown here.
                if (page.getString("key").equals(getArguments().getString("content"))) {
                    titleTextView.setText(page.getString("title"));
                    // The page text is HTML, turned into styled text by Html.fromHtml.
                    contentTextView.setText(Html.fromHtml(page.getString("html")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
