/*
 * Adapts a list of DeviceItem objects to a list view. Each row shows a shortened device name and
 * adds the full name to a static list that every adapter instance shares.
 */
package app.lanrovel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private ArrayList<DeviceItem> items;
    private int layoutResId;
    /**
     * Shared by all adapters and never cleared here, so it grows with each distinct name that any
     * getView call renders.
     */
    public static ArrayList deviceNames = new ArrayList();

    private LayoutInflater inflater;

    public DeviceListAdapter(Context context, int layoutResId, ArrayList<DeviceItem> items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int i) {
        return items.get(i).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view offers one and inflates a new row only
        // otherwise.
        if (convertView == null) {

            // 새로운 뷰 생성
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        DeviceItem item = items.get(i);

        TextView textView = (TextView)convertView.findViewById(R.id.device_text);
        // Keeps the first three space-separated words, so "Printer P3 Model 01" shows as "Printer
        // P3 Model"; a name of three words or fewer is shown whole.
        String[] separ = item.getName().split(" ");
        textView.setText(separ.length > 2 ? separ[0] + " " + separ[1] + " " + separ[2] : item.getName());
        // The contains check stores each full name at most once, however often its row is redrawn.
        if (!deviceNames.contains(item.getName())) {
            deviceNames.add(item.getName());
        }

        return convertView;
    }
}
