/*
 * Adapter for POI suggestion results that shows each POIResult's uid and key in the
 * customlistviewitem row layout. getView reuses a recycled row when one is given and tags the id
 * TextView with its POIResult so a listener can read the chosen result back from the view.
 */
package com.garmevan.express.bondiexpressdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.garmevan.express.bean.POIResult;

import java.util.ArrayList;

public class SuggestionAdapter extends ArrayAdapter<POIResult> {
	private Context context;
	private int resource;
	private ArrayList<POIResult> arrayList;
	
	public SuggestionAdapter(Context context, int resource,
            ArrayList<POIResult> arrayList)
	{
		// The superclass holds the same list, so getItem and the row count come from it.
		super(context, resource, arrayList);
		
		this.context = context;
		this.resource = resource;
		this.arrayList = arrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POIResult poiResult = getItem(position);

        if (convertView == null) {
            // Inflated with the parent for layout parameters but not attached, since the adapter
            // view attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.customlistviewitem, parent, false);
        }

        TextView tvCLVIID = (TextView) convertView.findViewById(R.id.tvCLVIID);
        TextView tvCLVIName = (TextView) convertView.findViewById(R.id.tvCLVIName);
        tvCLVIID.setText(poiResult.getUid());
        tvCLVIName.setText(poiResult.getKey());
        // Stores the whole result on the view so a click handler can recover it without a position
        // lookup.
        tvCLVIID.setTag(poiResult);

        return convertView;
	}

	/**
	 * The suggestion search has already matched the text and fills this adapter after the view
	 * filters, so every suggestion is shown as it is; a chosen one puts its key in the field.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				return new FilterResults();
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((POIResult) resultValue).getKey();
			}
		};
	}
}
