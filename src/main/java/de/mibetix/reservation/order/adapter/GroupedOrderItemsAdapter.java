/*
 * Feeds an expandable list from a list of order-item groups: each inner list becomes one group row
 * titled after its first item, and each item becomes a child row showing title, duration, checked
 * state, a price range and an optional description. Child rows keep their looked-up views in a
 * ViewHolder stored as the row's tag. A tap on an item row goes to the ItemClickListener passed to
 * the constructor. The adapter holds the caller's list itself, so getGroups returns that same
 * list.
 */
package de.mibetix.reservation.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import de.mibetix.reservation.R;
import de.mibetix.reservation.api.model.OrderItem;
import de.mibetix.reservation.utils.Strings;

import java.util.ArrayList;
import java.util.List;

public class GroupedOrderItemsAdapter extends BaseExpandableListAdapter {

    /**
     * The initializer is replaced by the constructor, so this is always whatever list the caller
     * passed in.
     */
    private List<List<OrderItem>> groups = new ArrayList<>();

	private ItemClickListener listener;

	public GroupedOrderItemsAdapter(List<List<OrderItem>> groups, ItemClickListener listener) {
        this.groups = groups;
		this.listener = listener;
	}
	
	/**
	 * Looks up a child row's views once per inflated row; the info button toggles the description
	 * on its own, without going through the adapter.
	 */
	public static class ViewHolder {
	    TextView orderItemTitle;
	    TextView orderItemDuration;
	    CheckBox orderCheckBox;
	    TextView orderPrice;
	    TextView orderItemDescription;
	    ImageButton infoButton;
	    public ViewHolder(View root) {
	    	orderItemTitle = (TextView) root.findViewById(R.id.orderItemTitle);
		    orderItemDuration = (TextView) root.findViewById(R.id.orderItemDuration);
		    orderCheckBox = (CheckBox)root.findViewById(R.id.orderCheckBox);
		    orderPrice = (TextView) root.findViewById(R.id.orderPrice);
		    orderItemDescription = (TextView) root.findViewById(R.id.orderDescription);
		    infoButton = (ImageButton) root.findViewById(R.id.infoButton);
		    
		    infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					orderItemDescription.setVisibility(orderItemDescription.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
	    }
	}
	
	public interface ItemClickListener {
		public void onItemClicked(OrderItem item);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public OrderItem getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are the positions themselves, so group 2, child 0 gives group id 2 and child id 0.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_order, parent, false);
		}
		((TextView) view.findViewById(R.id.groupTitle)).setText(getChild(groupPosition, 0).groupName);

		// Both branches set a colour, so a recycled row never keeps the background of the group it
		// showed before.
		if (isExpanded) {
			view.setBackgroundColor(parent.getContext().getResources().getColor(R.color.expanded_order_background));
		} else {
			view.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.white));
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order, parent, false);
		}
		// A recycled row already carries its holder; a fresh or untagged row gets one built and
		// attached here.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		final OrderItem item = getChild(groupPosition, childPosition);

		// Add-on items get a "+ " prefix, so an add-on named "Wash" shows as "+ Wash".
		holder.orderItemTitle.setText(String.format("%s%s", item.isAddon ? "+ " : "", item.nm));
		holder.orderItemDuration.setText(item.durationInMinutes + " Min.");
		holder.orderCheckBox.setChecked(item.checked);

		// Builds the price text: priceTitle "From", price "20", maxPrice "35", currency "EUR" and
		// no maxPriceTitle give "From: 20 EUR - 35 EUR"; with only maxPrice set, no leading " - "
		// is written.
		StringBuilder builder = new StringBuilder();
		if (!Strings.isNullOrEmpty(item.price)) {
			if (!Strings.isNullOrEmpty(item.priceTitle)) {
				builder.append(item.priceTitle + ": ");
			}
			builder.append(item.price + " " + item.currency);
		}
		if (!Strings.isNullOrEmpty(item.maxPrice)) {
			if (builder.length() > 0) {
				builder.append(" - ");
			}
			if (!Strings.isNullOrEmpty(item.maxPriceTitle)) {
				builder.append(item.maxPriceTitle + ": ");
			}
			builder.append(item.maxPrice + " " + item.currency);
		}

		// With neither price set, the builder stays empty and the whole price field is hidden.
		if (builder.length() > 0) {
			holder.orderPrice.setVisibility(View.VISIBLE);
			holder.orderPrice.setText(builder.toString());
		} else {
			holder.orderPrice.setVisibility(View.GONE);
		}
		if (!Strings.isNullOrEmpty(item.itemDescription)) {
			holder.infoButton.setVisibility(View.VISIBLE);
			holder.orderItemDescription.setText(item.itemDescription);
		} else {
			// The text is cleared and the description hidden too, so a recycled row cannot show
			// the previous item's text while its info button is gone.
			holder.infoButton.setVisibility(View.GONE);
			holder.orderItemDescription.setText(null);
			holder.orderItemDescription.setVisibility(View.GONE);
		}


		// A boolean resource decides whether durations are shown at all, for every row alike.
		if (parent.getContext().getResources().getBoolean(R.bool.showDuration)){
			holder.orderItemDuration.setVisibility(View.VISIBLE);
		}else{
			holder.orderItemDuration.setVisibility(View.GONE);
		}

		view.setEnabled(item.enabled);
		// A new listener is set on each bind so it refers to the item now in this row; with a null
		// listener, taps are ignored.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClicked(item);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public List<List<OrderItem>> getGroups() {
		return groups;
	}
}
