/*
 * Backs the family-tree list screen: each row shows a tree's name, its person count and a
 * selection checkbox, built from a shared list of FTListName objects. Tapping the row body asks
 * the hosting ListActivity to open that tree. Toggling the checkbox writes the selection back into
 * the list item, then tells the activity to update its menu and, on selection, its share intent.
 * The adapter and the activity both hold the same list, which is handed back to the activity after
 * each toggle.
 */
package loka.newthoughts.familytree1.custom;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.familytree1.ListActivity;
import loka.newthoughts.familytree1.R;

public class MyListAdapter extends ArrayAdapter {

    /**
     * Layout id that is inflated for each row; it must contain the checkbox, layout and two text
     * views looked up in getView.
     */
    private int resource;
    Context context;
    ArrayList<FTListName> ftListNames;
    private ListActivity myListActivity;

    public MyListAdapter(Context context, int resource, ArrayList<FTListName> ftListNames, ListActivity myListActivity) {
        super(context, resource, ftListNames);
        this.context = context;
        this.resource = resource;
        this.ftListNames = ftListNames;
        this.myListActivity = myListActivity;
    }

    /**
     * Uses the row position as its id, so ids are not stable if the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return ftListNames.get(position);
    }

    @Override
    public int getCount() {
        return ftListNames.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new holder is made on every call and never stored on the row, so the four child views
        // are looked up again each time.
        FamilyNameHolder holder = new FamilyNameHolder();
        LayoutInflater inflater;

        // Only inflates when there is no recycled row; a recycled row keeps its old listeners
        // until they are replaced below.
        if (row == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(resource, parent, false);
        }
        // Final so the click listener opens the tree that was at this position when the row was
        // bound.
        final FTListName lFtListName = ftListNames.get(position);
        holder.chkBox = (CheckBox) row.findViewById(R.id.checkboxviewId);
        holder.listLayoutId = (LinearLayout) row.findViewById(R.id.familyListLayoutId);
        holder.familyName = (TextView) row.findViewById(R.id.nameTextViewId);
        holder.familyCount = (TextView) row.findViewById(R.id.countviewId);

        // The click listener goes on the inner layout rather than the list item, so the row body,
        // not the ListView, handles taps.
        holder.listLayoutId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myListActivity.startMainActivity(lFtListName.getFtName(),lFtListName.getPersonName(),lFtListName.getPersonDOB(),lFtListName.getUniqueId());
            }
        });

        holder.chkBox.setTag(lFtListName.getFtName());
        // The position captured at bind time picks which list item's selected flag is updated when
        // the box is toggled.
        holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(position !=-1) {
                    FTListName ftListName = ftListNames.get(position);
                    ftListName.setSelected(b);
                    if(b) {
                        boolean status = myListActivity.changeCheckStatus(true);
                        myListActivity.showMenuItems(status);
                        myListActivity.createFTShareIntent();
                    }else {
                        boolean status = myListActivity.changeCheckStatus(false);
                        myListActivity.showMenuItems(status);
                    }
                }
                // Hands the list, with its updated selected flags, back to the activity after
                // every toggle.
                myListActivity.setFtList(ftListNames);

            }
        });

        holder.familyName.setText(lFtListName.getFtName());
        holder.familyCount.setText(String.valueOf(lFtListName.getCount()));
        // The listener above is already attached, so if a recycled checkbox's state differs from
        // this item's flag, this call runs it for this position and updates the activity's menu.
        holder.chkBox.setChecked(lFtListName.isSelected());
        // Looks up the platform's holo light checkbox drawable by name; getIdentifier returns 0 if
        // the platform has no resource of that name.
        int resourceId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        holder.chkBox.setButtonDrawable(resourceId);

        return row;
    }

    /**
     * Groups the four child views of a row for the duration of one getView call.
     */
    private static class FamilyNameHolder {
        public TextView familyName;
        public CheckBox chkBox;
        public LinearLayout listLayoutId;
        public TextView familyCount;
    }

}
