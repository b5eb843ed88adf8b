/*
 * Supplies the rows of a navigation drawer list from a plain string array. The entry at position 0
 * uses a separate title layout and every later entry uses the regular item layout. getView
 * inflates a row only when no recycled view is offered, caches its text view in a ViewHolder tag,
 * and then writes menuItems[position] into it.
 */
package nl.obleza.sprekendnederland.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nl.obleza.sprekendnederland.R;

public class DrawerAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty, so getCount returns 0 until setMenuItems supplies entries.
	 */
	private String[] menuItems = {};

	public DrawerAdapter(final Context context) {
		super();

		this.context = context;
	}

	public void setMenuItems(final String[] menuItems) {
		this.menuItems = menuItems;
	}

	@Override
	public View getView(final int position, View result, final ViewGroup parent) {
		if (result == null) {

			if (position == 0) {
				result = LayoutInflater.from(this.context).inflate(R.layout.list_item_drawer_title, parent, false);
			} else {
				result = LayoutInflater.from(this.context).inflate(R.layout.list_item_drawer, parent, false);
			}

			final ViewHolder vh = new ViewHolder();

			// Both layouts must contain this id, because the result is used without a null check.
			vh.titleTextView = (TextView) result.findViewById(R.id.list_item_drawer_title);
			// OR-ing keeps the paint flags already set and adds subpixel text positioning, once
			// per inflated view.
			vh.titleTextView.setPaintFlags(vh.titleTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

			result.setTag(vh);
		}

		final ViewHolder vh = (ViewHolder) result.getTag();

		final String menuItem = this.menuItems[position];
		vh.titleTextView.setText(menuItem);

		return result;
	}

	@Override
	public boolean isEnabled(final int position) {
		return true;
	}

	@Override
	public int getCount() {
		return this.menuItems.length;
	}

	@Override
	public Object getItem(final int position) {
		return this.menuItems[position];
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	static class ViewHolder {
		public TextView titleTextView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(final int position) {
		// Must match the layout choice in getView: position 0 alone gets type 0, so a recycled
		// title row is handed back only for position 0.
		return (position == 0) ? 0 : 1;
	}
}
