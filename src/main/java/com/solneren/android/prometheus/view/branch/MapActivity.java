/*
 * Reads the shared branch list and takes the starting index from the launching intent. It then
 * keeps the bottom text and the marker drawing in step with one index field, which the left and
 * right buttons move. The markers are a custom view of circles added to the bmapView frame. Their
 * positions only show where branches lie relative to one another, scaled to fill the view.
 */
package com.solneren.android.prometheus.view.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solneren.android.prometheus.Contants;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.data.item.NetSite;

import java.util.List;

/**
 * Shows the branches of Contants.branchList as markers placed by latitude and longitude, with the
 * chosen one highlighted and its name and address in the bottom bar. Back returns the shown index
 * as "choseIndex".
 */
public class MapActivity extends Activity implements View.OnClickListener {

    /**
     * Same list object as Contants.branchList, so it must be filled and non-empty before launch;
     * list.get(index) throws otherwise.
     */
    private List<NetSite> list;
    /**
     * Position of the shown branch. onClick keeps it within 0..size-1, provided the start value is
     * valid.
     */
    private int index;
    private TextView popInfo;
    private MarkerView markerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_view);
        list = Contants.branchList;
        // Without the extra, the view starts at the first branch.
        index = getIntent().getIntExtra("choseIndex", 0);
        popInfo = (TextView) findViewById(R.id.popinfo);
        findViewById(R.id.popleft).setOnClickListener(this);
        findViewById(R.id.popright).setOnClickListener(this);
        markerView = new MarkerView(this);
        ((FrameLayout) findViewById(R.id.bmapView)).addView(markerView);
        showSite();
    }

    /**
     * Updates the text and redraws MarkerView, so the red marker follows index.
     */
    private void showSite() {
        NetSite site = list.get(index);
        popInfo.setText(site.getCenterName() + "\n" + site.getCenterAddr());
        markerView.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popleft:
                // The buttons stop at either end instead of wrapping around.
                if (index > 0) {
                    index--;
                    showSite();
                }
                break;
            case R.id.popright:
                if (index < list.size() - 1) {
                    index++;
                    showSite();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK with the last shown index, even if the user never
        // moved.
        setResult(RESULT_OK, new Intent().putExtra("choseIndex", index));
        finish();
    }

    /**
     * Scales the branches' longitude to x and latitude to y (north up) inside the view.
     */
    private class MarkerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Coordinates are parsed again on every draw; a value that is not a number throws
            // NumberFormatException here.
            int n = list.size();
            double[] lat = new double[n];
            double[] lon = new double[n];
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
            double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                lat[i] = Double.parseDouble(list.get(i).getLat());
                lon[i] = Double.parseDouble(list.get(i).getLon());
                minLat = Math.min(minLat, lat[i]);
                maxLat = Math.max(maxLat, lat[i]);
                minLon = Math.min(minLon, lon[i]);
                maxLon = Math.max(maxLon, lon[i]);
            }
            // The radius is 6 dp: at density 2 that is 12 px, and pad is 48 px, which keeps the
            // 1.5× marker clear of the edges.
            float radius = 6 * getResources().getDisplayMetrics().density;
            float pad = 4 * radius;
            float w = getWidth() - 2 * pad;
            float h = getHeight() - 2 * pad;
            // With n=4 and index=1 the loop draws 2, 3, 0, 1, so the chosen branch comes last.
            for (int k = 0; k < n; k++) {
                // The chosen branch is drawn last, so no other marker covers it.
                int i = (index + 1 + k) % n;
                // A single point (or all on one line) sits in the middle of that axis.
                float x = pad + (maxLon > minLon ? (float) ((lon[i] - minLon) / (maxLon - minLon)) : 0.5f) * w;
                // maxLat - lat puts larger latitudes nearer the top. With a span of 0.2, a branch
                // 0.05 below the maximum lands a quarter of h below pad.
                float y = pad + (maxLat > minLat ? (float) ((maxLat - lat[i]) / (maxLat - minLat)) : 0.5f) * h;
                // The chosen marker is red and 1.5 times the radius; the others are gray.
                paint.setColor(i == index ? Color.RED : Color.GRAY);
                canvas.drawCircle(x, y, i == index ? radius * 1.5f : radius, paint);
            }
        }
    }
}
