/*
 * Makes one row per AudioEntity: ArrayAdapter inflates list_row, which must be a bare TextView
 * because the row is cast to one, and the row's text is then replaced by the item's title.
 */
package in.welnetor.physicsaudionotes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row of R.layout.list_row per title. Tapping a row hands its position to the activity.
 */
public class CustomListAdapter extends ArrayAdapter<AudioEntity> {

    private final HomeScreenActivity activity;

    public CustomListAdapter(HomeScreenActivity activity, ArrayList<AudioEntity> audioEntities) {
        super(activity, R.layout.list_row, audioEntities);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getAudioTitle());
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it was first made for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onItemClick(position);
            }
        });
        return row;
    }
}
