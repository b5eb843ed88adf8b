/*
 * Shows the Message passed as the "data" argument as a title and an HTML body, and removes itself
 * when the close button is tapped, sliding out toward the top.
 */
package nl.obleza.sprekendnederland.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.model.Message;

/**
 * Shows the Message under "data" over the screen until the user closes it.
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MessageFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        Message message = getArguments().getParcelable("data");

        TextView titleTextView = (TextView) view.findViewById(R.id.fragment_message_title_textview);
        TextView messageTextView = (TextView) view.findViewById(R.id.fragment_message_textview);
        titleTextView.setText(message.title);
        // String.valueOf turns a null html into the text "null" instead of passing null to
        // fromHtml.
        messageTextView.setText(Html.fromHtml(String.valueOf(message.html)));

        view.findViewById(R.id.fragment_message_close_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The fragment removes itself through its own manager; the custom animations must be set
        // before remove to apply to it.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_top)
                .remove(this)
                .commit();
    }
}
