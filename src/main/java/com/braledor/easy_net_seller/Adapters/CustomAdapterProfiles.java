/*
 * Supplies the rows for an ArrayAdapter over a list of ListProfiles, and each row shows only the
 * profile's name.
 */
package com.braledor.easy_net_seller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braledor.easy_net_seller.Models.ListProfiles;
import com.braledor.easy_net_seller.R;

import java.util.List;

public class CustomAdapterProfiles extends ArrayAdapter<ListProfiles> {
    Context myContext;
    List<ListProfiles> mydata;
    int resource;

    public CustomAdapterProfiles(@NonNull Context context, int resource, @NonNull List<ListProfiles> objects) {
        super(context, resource, objects);

        this.myContext = context;
        this.mydata = objects;
        this.resource = resource;
    }

    @Override
    public View getView( int position, @Nullable  View convertView,  @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(myContext);
        // Each call inflates a fresh row from the layout id given to the constructor, with no
        // parent, and fills its txt_service_name from the profile at this position, so that layout
        // must contain that id.
        View rowView = layoutInflater.inflate(resource, null);

        TextView txt_service_name = rowView.findViewById(R.id.txt_service_name);
        txt_service_name.setText(mydata.get(position).getName());

        return rowView;
    }
}
