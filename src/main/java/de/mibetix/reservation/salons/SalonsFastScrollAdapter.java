/*
 * Backs a list view with the salon list it is given. It keeps that list by reference, so later
 * changes show only after a data-set change is signalled.
 */
package de.mibetix.reservation.salons;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.mibetix.reservation.api.model.Salon;

import java.util.List;

/** The salons as single-choice rows, each showing the salon's name. */
public class SalonsFastScrollAdapter extends BaseAdapter {
    private final List<Salon> salons;

    public SalonsFastScrollAdapter(List<Salon> salons) {
        this.salons = salons;
    }

    @Override
    public int getCount() {
        return salons.size();
    }

    @Override
    public Salon getItem(int position) {
        return salons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids hold only while the list order stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text changes; the cast holds because each row
        // comes from the framework's single-choice text layout.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        view.setText(getItem(position).saloonName);
        return view;
    }
}
