/*
 * The row count is the number of hotel names. The three lists are read at the same index, so
 * addresses and prices need at least as many entries as hotelNames. The single currency string is
 * appended to every price.
 */
package in.velnodex.pnrstatus.Hotelsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velnodex.pnrstatus.R;

import java.util.ArrayList;

/**
 * Adapter over the hotel list's parallel lists: name, address and total price in the searched
 * currency, read at the same position.
 */
public class HotelListAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> hotelNames;
	ArrayList<String> addresses;
	ArrayList<String> prices;
	String currency;

	public HotelListAdapter(Context context, ArrayList<String> hotelNames,
			ArrayList<String> addresses, ArrayList<String> prices, String currency) {
		this.context = context;
		this.hotelNames = hotelNames;
		this.addresses = addresses;
		this.prices = prices;
		this.currency = currency;
	}

	@Override
	public int getCount() {
		return hotelNames.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row scrolled off screen comes back as convertView and is refilled. A new row is
		// inflated only when none is handed back.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.hotellistadapter, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.hotelname);
		TextView address = (TextView) convertView.findViewById(R.id.hoteladdress);
		TextView price = (TextView) convertView.findViewById(R.id.hotelprice);

		name.setText(hotelNames.get(position));
		address.setText(addresses.get(position));
		// With price "4500" and currency "INR", the row shows "4500 INR".
		price.setText(prices.get(position) + " " + currency);
		return convertView;
	}
}
