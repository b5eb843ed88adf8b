package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Stand-in for Google Maps (Google Play services, not on this host). It draws no tiles: a plain
 * sea-coloured field with its markers. The map is handed out once the view has its size, and a
 * tap on the view becomes a click at the tapped position.
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMapReadyCallback pendingCallback;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setColor(0xffd32f2f);
        textPaint.setColor(0xff000000);
        textPaint.setTextSize(28f);
    }

    /**
     * These lifecycle calls do nothing here; the real MapView needs them forwarded to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getWidth() > 0) {
            callback.onMapReady(map);
            map.cameraChanged();
        } else {
            pendingCallback = callback;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (pendingCallback != null) {
            OnMapReadyCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onMapReady(map);
        }
        map.cameraChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger counts, as a tap at that point; unlike Google Maps, drags and
        // pinches neither pan nor zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffaad3df);
        for (Marker marker : map.getMarkers()) {
            float[] point = map.toScreen(marker.getPosition());
            canvas.drawCircle(point[0], point[1], 14f, markerPaint);
            if (marker.isInfoWindowShown()) {
                canvas.drawText(marker.getTitle(), point[0] - 40f, point[1] - 24f, textPaint);
            }
        }
    }
}
