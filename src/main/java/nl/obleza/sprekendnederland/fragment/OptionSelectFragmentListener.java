/*
 * Callback through which the option dialog reports the options chosen.
 */
package nl.obleza.sprekendnederland.fragment;

import java.util.ArrayList;

import nl.obleza.sprekendnederland.model.Option;

public interface OptionSelectFragmentListener
{
    public void onOptionSelectionChanged(ArrayList<Option> selectedOptions);
}
