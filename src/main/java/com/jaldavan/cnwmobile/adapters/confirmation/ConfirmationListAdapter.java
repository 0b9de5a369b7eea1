/*
 * Backs a swipeable list that mixes confirmation rows with group header rows. The swipe adapter
 * base creates each row through generateView and binds it through fillValues. Rows come from the
 * list handed in with loadData, which must run before the list asks for a count, since getCount
 * reads that list directly. Swiping a row open shakes its trash icon. Tapping delete removes that
 * entry from the same list object the caller passed in, refreshes the list and then reports the
 * change through the callback.
 */
package com.jaldavan.cnwmobile.adapters.confirmation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldavan.cnwmobile.R;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.jaldavan.cnwmobile.datamodel.ConfirmationData;
import com.jaldavan.cnwmobile.ui.interfaces.OnDataChanged;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

public class ConfirmationListAdapter extends BaseSwipeAdapter {

    /**
     * The two view types let the list reuse header rows only for header positions and swipe rows
     * only for swipe positions; getViewTypeCount must stay equal to the number of these values.
     */
    private final static int HEADER_VIEW_TYPE = 0;
    private final static int SWIPE_VIEW_TYPE = 1;

    private Context _context;
    private OnDataChanged _onDataChanged;
    private int _layoutResourceId;
    private int _layoutHeaderResourceId;
    private ArrayList<ConfirmationData> _data;

    public ConfirmationListAdapter(Context context, int layoutResourceId, int layoutHeaderResourceId, OnDataChanged onDataChanged) {
        _context = context;
        _layoutResourceId = layoutResourceId;
        _layoutHeaderResourceId = layoutHeaderResourceId;
        _onDataChanged = onDataChanged;
    }

    /**
     * Keeps the given list itself, not a copy, so later deletions shrink the caller's list as
     * well; if the list is already shown, it does not redraw until notifyDataSetChanged is called.
     */
    public void loadData(ArrayList<ConfirmationData> data) {
        _data = data;
    }

    public void loadData(ConfirmationData[] unsortedData) {
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a deletion every later row gets a different id.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (_data.get(position).isGroupHeader()) {
            return HEADER_VIEW_TYPE;
        } else {
            return SWIPE_VIEW_TYPE;
        }
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        ConfirmationData data = (ConfirmationData)getItem(position);
        View item;

        // Headers get no swipe listener; only swipe rows hold the R.id.swipe layout.
        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            item = LayoutInflater.from(_context).inflate(_layoutHeaderResourceId, parent, false);
        } else {
            item = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);
            SwipeLayout swipeLayout = item.findViewById(getSwipeLayoutResourceId(position));

            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Plays the Tada effect on the trash icon for 500 ms after a 100 ms delay,
                    // each time the row finishes opening.
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
                }
            });
        }

        return item;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ConfirmationData data = _data.get(position);

        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(data.GroupHeaderTitle);
        } else {
            ((TextView)convertView.findViewById(R.id.tvHouseInfo)).setText(data.AirbillNumber);
            // The last row hides its divider so the list does not end on a line; set at each fill,
            // since rows are reused for other positions.
            convertView.findViewById(R.id.vDivider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // The listener is replaced at each fill and captures the current position, so a reused
            // row deletes the entry it now shows. Example: with five rows, deleting position 2
            // removes that entry, the old positions 3 and 4 become 2 and 3, and the refresh
            // rebinds their buttons.
            convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == -1) {
                        return;
                    }

                    // Closes this row and any other open row before the data shifts, so no row is
                    // left swiped open when the list redraws.
                    closeItem(position);
                    closeAllItems();

                    _data.remove(position);
                    notifyDataSetChanged();

                    // The callback is optional and runs only after the list has already been
                    // refreshed.
                    if (_onDataChanged != null) {
                        _onDataChanged.onDataChanged();
                    }
                }
            });
        }
    }

    public ArrayList<ConfirmationData> getData() {
        return _data;
    }

    private int getRemovingPosition(SwipeLayout swipeLayout) {
        if (swipeLayout == null) {
            return -1;
        }

        TextView tvHouseInfo = swipeLayout.findViewById(R.id.tvHouseInfo);
        CharSequence name = tvHouseInfo.getText();

        for (int i = 1; i < _data.size(); i++) {
            if (_data.get(i).AirbillNumber.equals(name)) {
                return i;
            }
        }

        return -1;
    }

}
