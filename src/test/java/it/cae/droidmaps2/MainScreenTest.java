package it.cae.droidmaps2;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    @Test
    public void firstLoad() throws Exception
    {
        StandIns.useDataService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandIns.await(() -> activity.getMapsFragment() != null && activity.getMapsFragment().getMap() != null && activity.getMapsFragment().getMap().getMarkers().size() > 0);
        GoogleMap map = activity.getMapsFragment().getMap();
        System.out.println("markers " + map.getMarkers().size() + " label " + activity.getMapsFragment().getTextLastUpdate().getText());
    }
}
