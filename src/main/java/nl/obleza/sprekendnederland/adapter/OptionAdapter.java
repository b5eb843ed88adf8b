/*
 * Lists Option values and tracks which of them are selected, up to maxItemsSelection at a time.
 * getView fills each row with the option's value and then calls highlightItem, which shows the
 * check icon only when that option is in selectedOptions. setSelectedItem toggles an option in
 * that list and drops the oldest selection when the cap is exceeded, so the list works as a
 * first-in-first-out window. The check icons only change on screen when getView runs again for
 * those rows.
 */
package nl.obleza.sprekendnederland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.obleza.sprekendnederland.R;
import nl.obleza.sprekendnederland.model.Option;

public class OptionAdapter extends BaseAdapter {
	private final Context context;

	private ArrayList<Option> options;
	/**
	 * The default cap of one makes a new tap replace the previous choice, as in a single-choice
	 * list.
	 */
	private int maxItemsSelection = 1;
	/**
	 * Kept in selection order, so index 0 is the oldest choice and the first one evicted.
	 */
	private ArrayList<Option> selectedOptions;

	public OptionAdapter(final Context context) {
		super();

		this.context = context;

		this.options = new ArrayList<Option>();
		this.selectedOptions = new ArrayList<Option>();
	}

	public ArrayList<Option> getOptions() {
		return this.options;
	}

	public void setOptions(final ArrayList<Option> options) {
		this.options = options;
	}

	@Override
	public View getView(final int position, View result, final ViewGroup parent) {
		if (result == null) {
			result = LayoutInflater.from(this.context).inflate(R.layout.list_item_option, parent, false);

			final ViewHolder vh = new ViewHolder();

			vh.checkImageView = (ImageView) result.findViewById(R.id.list_item_option_check_icon);
			vh.valueTextView = (TextView) result.findViewById(R.id.list_item_option_value_textview);

			result.setTag(vh);
		}

		final ViewHolder vh = (ViewHolder) result.getTag();

		final Option option = this.options.get(position);
		vh.valueTextView.setText(option.value);

		highlightItem(position, result);

		return result;
	}

	/**
	 * Make sure the correct items are highlighted.
	 */
	private void highlightItem(final int position, final View result) {
		final ViewHolder vh = (ViewHolder) result.getTag();

		final Option option = this.options.get(position);

		// contains relies on Option's equals, so any Option equal to a selected one is shown as
		// checked.
		if (this.selectedOptions.contains(option)) {
			vh.checkImageView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so the value text stays aligned
			// whether or not the row is checked.
			vh.checkImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Add a new option to the selected set or remove it if already in the selected set.
	 * Replace the first selected option by the new one if we have reached the maximum
	 * items that we can select.
	 */
	public void setSelectedItem(final int position, final View result) {
		final Option option = this.options.get(position);

		if (this.selectedOptions.contains(option)) {
			this.selectedOptions.remove(option);
		} else {
			this.selectedOptions.add(option);
			// Example with a cap of 2 and [A, B] selected: tapping C gives [A, B, C]. The size of
			// 3 exceeds 2, so A at index 0 is removed, leaving [B, C]. With a cap of 0, the option
			// just added is removed straight away.
			if (this.selectedOptions.size() > this.maxItemsSelection) {
				this.selectedOptions.remove(0);
			}
		}
	}

	public void setMaxItemsSelection(final int maxItemsSelection) {
		this.maxItemsSelection = maxItemsSelection;
	}

	public int getMaxItemsSelection() {
		return this.maxItemsSelection;
	}

	public void setSelectedOptions(final ArrayList<Option> selectedOptions) {
		// Stores the caller's list itself, so later toggles change that same list.
		this.selectedOptions = selectedOptions;
	}

	public ArrayList<Option> getSelectedOptions() {
		// Returns the live list, not a copy, so changes by the caller affect which rows show a
		// check.
		return this.selectedOptions;
	}

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	@Override
	public int getCount() {
		return this.options.size();
	}

	@Override
	public Object getItem(final int position) {
		return this.options.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	static class ViewHolder {
		public TextView valueTextView;
		public ImageView checkImageView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(final int position) {
		return 0;
	}
}
