package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for Google Maps (Google Play services, not on this host). The map keeps its markers and
 * its camera, and projects between positions and the pixels of its MapView with the Web Mercator
 * projection (256 pixels for the world at zoom 0).
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final MapView view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        double west = update.bounds.southwest.longitude;
        double east = update.bounds.northeast.longitude;
        double north = mercatorY(update.bounds.northeast.latitude);
        double south = mercatorY(update.bounds.southwest.latitude);

        // The zoom at which the bounds fill the map, less the padding on each side
        double zoomX = log2((view.getWidth() - 2 * update.padding) / ((east - west) / 360 * 256));
        double zoomY = log2((view.getHeight() - 2 * update.padding) / ((south - north) * 256));
        double centerY = (north + south) / 2;

        camera = new CameraPosition(new LatLng(latitude(centerY), (west + east) / 2), (float) Math.min(zoomX, zoomY));
        cameraChanged();
    }

    /**
     * Tells the camera listener on a later step of the main thread, as the map does once the
     * camera has moved; the listener may move the camera again.
     */
    void cameraChanged() {
        view.invalidate();
        view.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    /**
     * A tap at pixel (x, y) of the view: on a marker it clicks the marker, or its info window when
     * that is open; anywhere else it clicks the map at that position.
     */
    void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            float[] point = toScreen(marker.getPosition());
            if (Math.hypot(point[0] - x, point[1] - y) < 30) {
                if (marker.isInfoWindowShown()) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                } else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }

        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    ArrayList<Marker> getMarkers() {
        return markers;
    }

    float[] toScreen(LatLng position) {
        double scale = worldSize();
        double x = (position.longitude - camera.target.longitude) / 360 * scale;
        double y = (mercatorY(position.latitude) - mercatorY(camera.target.latitude)) * scale;
        return new float[] {(float) (view.getWidth() / 2.0 + x), (float) (view.getHeight() / 2.0 + y)};
    }

    LatLng fromScreen(float x, float y) {
        double scale = worldSize();
        double longitude = camera.target.longitude + (x - view.getWidth() / 2.0) / scale * 360;
        double mercator = mercatorY(camera.target.latitude) + (y - view.getHeight() / 2.0) / scale;
        return new LatLng(latitude(mercator), longitude);
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    /**
     * Mercator y as a share of the world's height, 0 at the top, growing southwards.
     */
    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(radians) + 1 / Math.cos(radians)) / Math.PI) / 2;
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
