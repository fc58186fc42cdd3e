// Stand-in for the timeline view library, which no registry here serves: shows each row as its image
// (with the line below it) beside its title and description, in the row's colours and sizes (dp).
package org.qap.ctimelineview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TimelineViewAdapter extends ArrayAdapter<TimelineRow> {

    public TimelineViewAdapter(Context context, int resource, ArrayList<TimelineRow> rows, boolean option) {
        // the caller's flag (false) asks for nothing more of this stand-in
        super(context, resource, rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineRow row = getItem(position);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout marker = new LinearLayout(context);
        marker.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        image.setImageBitmap(row.image);
        marker.addView(image, new LinearLayout.LayoutParams((int) (row.imageSize * dp), (int) (row.imageSize * dp)));
        View line = new View(context);
        line.setBackgroundColor(row.bellowLineColor);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams((int) (row.bellowLineSize * dp), 0, 1);
        lineParams.gravity = Gravity.CENTER_HORIZONTAL;
        marker.addView(line, lineParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding((int) (12 * dp), 0, 0, 0);
        texts.addView(text(context, row.title, row.titleColor, 18));
        texts.addView(text(context, row.description, row.descriptionColor, 14));

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(row.backgroundColor);
        layout.setMinimumHeight((int) (row.backgroundSize * dp));
        layout.addView(marker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(texts);
        return layout;
    }

    private static TextView text(Context context, String value, int color, int size) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(size);
        return view;
    }
}
