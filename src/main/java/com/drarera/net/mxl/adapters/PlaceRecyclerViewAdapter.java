/*
 * Adapts Place objects to a RecyclerView list. Each row shows the place's name and address, a
 * distance string, and an icon fetched through one ImageDownLoader. All rows share one device
 * position, set in the constructor and later by setPosition. distanceTo passes that position and
 * each place's latitude and longitude strings to Calculate.distance, in a unit chosen once in the
 * constructor from the locale's country.
 */
package com.drarera.net.mxl.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.net.mxl.Constant;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;
import com.drarera.net.mxl.appmenu.places.Place;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.utils.Calculate;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nearby places: icon, name, address and the distance from the device's position, in the unit of
 * the device's country as on the home screen.
 */
public class PlaceRecyclerViewAdapter extends RecyclerView.Adapter<PlaceRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Place> mData = Collections.emptyList();
    private ImageDownLoader mImageDownLoader;
    private double mLatitude;
    private double mLongitude;
    /**
     * This unit is kept when Constant.getDistanceUnit returns null for the device's country.
     */
    private String mDistanceUnit = "km";

    public PlaceRecyclerViewAdapter(Context context, ArrayList<Place> data, double latitude, double longitude) {
        mContext = context;
        // The caller's list itself is kept; PlacesFragment appends pages to it.
        mData = data;
        mLatitude = latitude;
        mLongitude = longitude;
        // The unit is fixed here, so a locale change later leaves it as it was.
        String unit = Constant.getDistanceUnit(new XLDevice(mContext).getLocaleISOCountry());
        if (unit != null) {
            mDistanceUnit = unit;
        }
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Distances follow the new position from the next bind on.
     */
    public void setPosition(double latitude, double longitude) {
        // Nothing is notified here, so rows already shown keep their old distance until they are
        // bound again, for example after notifyDataSetChanged.
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(mInflater.inflate(R.layout.place_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Place rowItem = mData.get(i);
        viewHolder.name.setText(rowItem.getName());
        viewHolder.address.setText(rowItem.getAddress());
        viewHolder.distance.setText(distanceTo(rowItem));
        mImageDownLoader.DisplayImage(rowItem.getIconUrl(), viewHolder.icon, Convert.dpToPixel(mContext, 40));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Empty while the position is unknown (0 in either coordinate, as on the home screen) or when
     * the place's coordinates are not numbers.
     */
    private String distanceTo(Place place) {
        // Either coordinate being exactly 0 hides the distance, so a real position on the equator
        // or the prime meridian also shows none.
        if (mLatitude == 0 || mLongitude == 0) {
            return "";
        }
        try {
            // parseDouble throws NumberFormatException on text such as "abc" and
            // NullPointerException on null, and both are caught below.
            double dist = Calculate.distance(mLatitude, mLongitude, Double.parseDouble(place.getLatitude()),
                    Double.parseDouble(place.getLongitude()), mDistanceUnit);
            // Java's default formatting prints the double, so 2.5 in "km" shows as "2.5 km".
            return dist + " " + mDistanceUnit;
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
        TextView distance;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.placeIcon);
            name = (TextView) itemView.findViewById(R.id.placeName);
            address = (TextView) itemView.findViewById(R.id.placeAddress);
            distance = (TextView) itemView.findViewById(R.id.placeDistance);
        }
    }
}
