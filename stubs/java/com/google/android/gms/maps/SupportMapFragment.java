// Stand-in for the Google Maps SDK (it needs the Google Play services app, which this host lacks):
// a Fragment whose view is the map; getMapAsync callbacks run on the main thread once that view
// exists. Written from its callers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending)
            ready(callback);
        pending.clear();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        if (map != null)
            ready(callback);
        else
            pending.add(callback);
    }

    private void ready(OnMapReadyCallback callback)
    {
        GoogleMap readyMap = map;
        handler.post(() -> callback.onMapReady(readyMap));
    }
}
