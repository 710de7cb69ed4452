package com.google.android.gms.maps;

public final class R 
{
	private R() {}

	public static final class attr
	{
	    public static final int ambientEnabled = 2130968632;
	    public static final int backgroundColor = 2130968652;
	    public static final int cameraBearing = 2130968723;
	    public static final int cameraMaxZoomPreference = 2130968724;
	    public static final int cameraMinZoomPreference = 2130968725;
	    public static final int cameraTargetLat = 2130968726;
	    public static final int cameraTargetLng = 2130968727;
	    public static final int cameraTilt = 2130968728;
	    public static final int cameraZoom = 2130968729;
	    public static final int latLngBoundsNorthEastLatitude = 2130969202;
	    public static final int latLngBoundsNorthEastLongitude = 2130969203;
	    public static final int latLngBoundsSouthWestLatitude = 2130969204;
	    public static final int latLngBoundsSouthWestLongitude = 2130969205;
	    public static final int liteMode = 2130969301;
	    public static final int mapId = 2130969306;
	    public static final int mapType = 2130969307;
	    public static final int uiCompass = 2130969859;
	    public static final int uiMapToolbar = 2130969860;
	    public static final int uiRotateGestures = 2130969861;
	    public static final int uiScrollGestures = 2130969862;
	    public static final int uiScrollGesturesDuringRotateOrZoom = 2130969863;
	    public static final int uiTiltGestures = 2130969864;
	    public static final int uiZoomControls = 2130969865;
	    public static final int uiZoomGestures = 2130969866;
	    public static final int useViewLifecycle = 2130969873;
	    public static final int zOrderOnTop = 2130969908;
	    
	    private attr() {}
	}
	
	public static final class id
	{
	    public static final int hybrid = 2131296523;
	    public static final int none = 2131296680;
	    public static final int normal = 2131296681;
	    public static final int satellite = 2131296746;
	    public static final int terrain = 2131296837;
	    
	    private id() {}
	}
	
	public static final class styleable
	{
	    public static final int[] MapAttrs;
	    public static final int MapAttrs_ambientEnabled = 0;
	    public static final int MapAttrs_backgroundColor = 1;
	    public static final int MapAttrs_cameraBearing = 2;
	    public static final int MapAttrs_cameraMaxZoomPreference = 3;
	    public static final int MapAttrs_cameraMinZoomPreference = 4;
	    public static final int MapAttrs_cameraTargetLat = 5;
	    public static final int MapAttrs_cameraTargetLng = 6;
	    public static final int MapAttrs_cameraTilt = 7;
	    public static final int MapAttrs_cameraZoom = 8;
	    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
	    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
	    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
	    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
	    public static final int MapAttrs_liteMode = 13;
	    public static final int MapAttrs_mapId = 14;
	    public static final int MapAttrs_mapType = 15;
	    public static final int MapAttrs_uiCompass = 16;
	    public static final int MapAttrs_uiMapToolbar = 17;
	    public static final int MapAttrs_uiRotateGestures = 18;
	    public static final int MapAttrs_uiScrollGestures = 19;
	    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
	    public static final int MapAttrs_uiTiltGestures = 21;
	    public static final int MapAttrs_uiZoomControls = 22;
	    public static final int MapAttrs_uiZoomGestures = 23;
	    public static final int MapAttrs_useViewLifecycle = 24;
	    public static final int MapAttrs_zOrderOnTop = 25;
	    
	    static
	    {
	        MapAttrs = new int[] { 2130968632, 2130968652, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130969202, 2130969203, 2130969204, 2130969205, 2130969301, 2130969306, 2130969307, 2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864, 2130969865, 2130969866, 2130969873, 2130969908 };
	    }
	    
	    private styleable() {}
	}
}
