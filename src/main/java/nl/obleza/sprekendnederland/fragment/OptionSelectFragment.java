/*
 * Shows a dialog list of options to pick from, and reports the picks to a listener when done is
 * pressed. Options and any preselected ones come from the "options" and "selectedOptions"
 * arguments and are loaded into an OptionAdapter, which holds the selection state and receives the
 * selection limit. Each item click is passed to the adapter and the list redrawn; the done button
 * hands the adapter's selected options to the listener and closes the dialog.
 */
package nl.obleza.sprekendnederland.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.adapter.OptionAdapter;
import nl.obleza.sprekendnederland.model.Option;
import nl.obleza.sprekendnederland.view.button.LatoLightButton;

public class OptionSelectFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String TAG = OptionSelectFragment.class.getName();

    private OptionAdapter adapter;

    private ListView listView;

    private LatoLightButton doneButton;

    private ArrayList<Option> options;

    private OptionSelectFragmentListener listener;

    /**
     * Default limit of one selection; it reaches the adapter only in onCreateView.
     */
    private int maxSelection = 1;

    public static OptionSelectFragment newInstance()
    {
        OptionSelectFragment fragment = new OptionSelectFragment();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.optionsDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_option_select, container, false);

        listView = (ListView) view.findViewById(R.id.fragment_option_select_listview);
        doneButton = (LatoLightButton) view.findViewById(R.id.fragment_option_select_done_button);
        listView.setOnItemClickListener(this);
        doneButton.setOnClickListener(this);

        adapter = new OptionAdapter(getActivity());
        listView.setAdapter(adapter);

        // Either key may be absent, in which case that loading step is skipped.
        if (getArguments().containsKey("options"))
        {
            ArrayList<Option> options = getArguments().getParcelableArrayList("options");
            adapter.setOptions(options);
        }

        if (getArguments().containsKey("selectedOptions"))
        {
            ArrayList<Option> selectedOptions = getArguments().getParcelableArrayList("selectedOptions");
            adapter.setSelectedOptions(selectedOptions);
        }

        // Copied here once, so a call to setMaxSelection after the view is created never reaches
        // the adapter.
        adapter.setMaxItemsSelection(this.maxSelection);
        adapter.notifyDataSetChanged();

        return view;
    }

    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        dismiss();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void setListener(OptionSelectFragmentListener listener)
    {
        this.listener = listener;
    }

    /**
     * Has to be called before the view is created to take effect.
     */
    public void setMaxSelection(int maxSelection)
    {
        this.maxSelection = maxSelection;
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.fragment_option_select_done_button)
        {
            // The result comes from the adapter's selection state, so it reflects the clicks made
            // in this dialog.
            listener.onOptionSelectionChanged(adapter.getSelectedOptions());

            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The selection change is left to the adapter, which also gets the row view; the refresh
        // redraws the rows so their selected state shows.
        adapter.setSelectedItem(position, view);
        adapter.notifyDataSetChanged();
    }
}
