/*
 * Supplies hard-coded notification data and a configuration object in place of server responses.
 * getMockNotificationHistory builds ten NotificationDTO entries, each with either null or a
 * non-empty list of AreaDTO shapes given as a circle or a polygon. getNotificationByRequestId
 * rebuilds that list and searches it. getActiveConfigurationMock fills a ConfigurationDTO with
 * fixed values plus the device locale and a token read from the app's default SharedPreferences.
 * No state is kept between calls, so every call returns newly built objects.
 */
package it.cae.droidmaps2.persistance;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.model.DTO.AreaDTO;
import it.cae.droidmaps2.model.DTO.CircleDTO;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.model.DTO.CoordinateDTO;
import it.cae.droidmaps2.model.DTO.NotificationDTO;
import it.cae.droidmaps2.model.DTO.PolygonDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DAOMockNotification {


    /**
     * Returns a new mutable ArrayList with no entries, so callers get an empty history rather than
     * null.
     */
    public List<NotificationDTO> getMockEmptyNotificationHistory() {
        List<NotificationDTO> list = new ArrayList<>();



        return list;
    }


    /**
     * Builds the whole history from scratch on each call; several area and coordinate lists below
     * are shared by more than one entry, so mutating one shared list changes every entry that
     * holds it.
     */
    public List<NotificationDTO> getMockNotificationHistory() {

        List<NotificationDTO> list = new ArrayList<>();

        // Every AreaDTO here sets exactly one shape: a CircleDTO with the polygon argument null,
        // or a PolygonDTO with the circle argument null.
        List<AreaDTO> listArea0 = new ArrayList<>();
        // listArea0 uses 0.0 as the CircleDTO's first argument, the only zero value among the
        // circles.
        listArea0.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(0.0, new CoordinateDTO(  40.6393159, 15.7829511) ), null   ));

        // listArea1 is the same list object for entries "3" and "9".
        List<AreaDTO> listArea1 = new ArrayList<>();
        listArea1.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(10000.0, new CoordinateDTO(  40.6393159, 15.7829511) ), null   ));

        // listArea2 holds three circles centred on the same three points that pnt3 uses as polygon
        // vertices; entries "4" and "10" share it.
        List<AreaDTO> listArea2 = new ArrayList<>();
        listArea2.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(200.0, new CoordinateDTO(  40.6393159, 15.7829511) ), null   ));
        listArea2.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(100.0, new CoordinateDTO(  40.6299894, 15.78735)    ), null   ));
        listArea2.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(300.0, new CoordinateDTO(  40.6369743, 15.7792715) ), null   ));


        // pnt3 is the smallest polygon, with three vertices, and the same list object backs both
        // listArea3 and listArea4.
        List<CoordinateDTO> pnt3 = new ArrayList<>();
        pnt3.add(new CoordinateDTO(  40.6393159, 15.7829511)  );
        pnt3.add(new CoordinateDTO(  40.6299894, 15.78735)    );
        pnt3.add(new CoordinateDTO(  40.6369743, 15.7792715)  );

        // pnt4 has four vertices and appears in both listArea4 and listArea5.
        List<CoordinateDTO> pnt4 = new ArrayList<>();
        pnt4.add(new CoordinateDTO(   40.641507, 15.775723));
        pnt4.add(new CoordinateDTO(   40.644, 15.776262));
        pnt4.add(new CoordinateDTO(  40.642135, 15.78071));
        pnt4.add(new CoordinateDTO(  40.640495, 15.777741));


        // pnt5 has five vertices and is used only in listArea4.
        List<CoordinateDTO> pnt5 = new ArrayList<>();
        pnt5.add(new CoordinateDTO(  40.647461, 15.775008));
        pnt5.add(new CoordinateDTO(  40.648503, 15.776287));
        pnt5.add(new CoordinateDTO(  40.647791, 15.776909));
        pnt5.add(new CoordinateDTO(  40.646491, 15.776858));
        pnt5.add(new CoordinateDTO(  40.644517, 15.774591));


        // listArea3 holds a single polygon.
        List<AreaDTO> listArea3 = new ArrayList<>();
        listArea3.add(new AreaDTO("Esempio S.r.l.", null, new PolygonDTO(pnt3)));

        // listArea4 holds three polygons with three, four and five vertices.
        List<AreaDTO> listArea4 = new ArrayList<>();
        listArea4.add(new AreaDTO("Esempio S.r.l.", null, new PolygonDTO(pnt3) ));
        listArea4.add(new AreaDTO("Esempio S.r.l.", null, new PolygonDTO(pnt4) ));
        listArea4.add(new AreaDTO("Esempio S.r.l.", null, new PolygonDTO(pnt5) ));


        // listArea5 mixes two circles and one polygon in one list.
        List<AreaDTO> listArea5 = new ArrayList<>();
        listArea5.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(100.0, new CoordinateDTO(  40.6393159, 15.7829511) ), null   ));
        listArea5.add(new AreaDTO("Esempio S.r.l.", new CircleDTO(200.0, new CoordinateDTO(  40.6299894, 15.78735)    ), null   ));
        listArea5.add(new AreaDTO("Esempio S.r.l.", null, new PolygonDTO(pnt4)));


        // The last constructor argument is the area list; this entry passes null instead of a
        // list, as does entry "8".
        NotificationDTO notificationDTO1 = new NotificationDTO("877643f55650483284d7ce58b13d60f3", "2021-09-30T14:30:25+01:00"
                                                                        , "Diffusione allarme di livello", "MET", "Allarme livello idrometrico"
                                                                        , "2021-09-30T14:30:25+01:00" , "Rete di test di Demo"
                                                                        , "Allarme livello idrometrico", "Allarme livello idrometrico", null);


        // Unlike most entries, the second argument is null here while the sixth is set.
        NotificationDTO notificationDTO0 = new NotificationDTO("9b3a2fcebcfe41daa5912c615eaeb0fe", null
                                                                        , "Diffusione allarme di livello", "GEO", "Allarme frana"
                                                                        , "2021-09-28T11:54:21+01:00" , "Rete di test di Demo"
                                                                        , "Allarme frana", "Allarme frana", listArea0);

        // Entry "3" leaves the second, sixth and seventh arguments null, the sparsest entry in the
        // list.
        NotificationDTO notificationDTO = new NotificationDTO("3", null, "Diffusione allarme di livello"
                                                                        , "MET", "Allarme livello idrometrico", null , null
                                                                        , "Allarme livello idrometrico", "Allarme livello idrometrico", listArea1);

        NotificationDTO NotificationDTO2 = new NotificationDTO("4", "2021-09-26T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "GENERIC", "Allarme generico", "2021-09-26T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme generico", "Allarme generico", listArea2);

        NotificationDTO NotificationDTO3 = new NotificationDTO("5", "2021-09-22T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "FIRE", "Allarme incendio", "2021-09-22T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme incendio", "Allarme incendio", listArea3);

        NotificationDTO NotificationDTO4 = new NotificationDTO("6", "2021-09-21T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "GEO", "Allarme frana", "2021-09-21T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme frana", "Allarme frana", listArea4);


        NotificationDTO NotificationDTO5 = new NotificationDTO("7", "2021-09-12T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "MET", "Allarme livello idrometrico", "2021-09-12T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme livello idrometrico", "Allarme livello idrometrico", listArea5);

        NotificationDTO notificationDTO6 = new NotificationDTO("8", "2021-09-08T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "FIRE", "Allarme incendio", "2021-09-08T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme incendio", "Allarme incendio", null);

        NotificationDTO notificationDTO7 = new NotificationDTO("9", "2021-09-01T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "GENERIC", "Allarme generico", "2021-09-01T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme generico", "Allarme generico", listArea1);

        NotificationDTO notificationDTO8 = new NotificationDTO("10", "2021-08-28T22:46:52+01:00", "Diffusione allarme di livello"
                                                                        , "GEO", "Allarme frana", "2021-08-28T22:46:52+01:00"
                                                                        , "Rete di test di Demo"
                                                                        , "Allarme frana", "Allarme frana", listArea2);


        // The entries are added newest first by their sixth argument, with entry "3", which has
        // none, in third place.
        list.add(notificationDTO1);
        list.add(notificationDTO0);
        list.add(notificationDTO);
        list.add(NotificationDTO2);
        list.add(NotificationDTO3);
        list.add(NotificationDTO4);
        list.add(NotificationDTO5);
        list.add(notificationDTO6);
        list.add(notificationDTO7);
        list.add(notificationDTO8);


        return list;
    }



    /**
     * Linear, case-insensitive search over a freshly built history that returns the first match,
     * or null when none matches. A null requestID never matches because
     * String.equalsIgnoreCase(null) is false, so it also yields null. Each call rebuilds all ten
     * entries, so repeated lookups return different instances.
     */
    public NotificationDTO getNotificationByRequestId(String requestID) {

        List<NotificationDTO> list = getMockNotificationHistory();

        for (NotificationDTO notification: list) {
            if (notification.getRequestID().equalsIgnoreCase( requestID )) return notification;
        }


        return null;
    }




    /**
     * All fields are fixed except the language, which comes from the default Locale, and the
     * Firebase token, which is null when none has been stored.
     */
    public ConfigurationDTO getActiveConfigurationMock() {

        ConfigurationDTO configurationDTO = new ConfigurationDTO();

        configurationDTO.setUrl("https://dataservice.example/dataservice2/dataservice2.svc/web");
        configurationDTO.setUsername("DroidMaps2");
        configurationDTO.setButler("butler");
        configurationDTO.setLanguage(getLanguageCode());
        configurationDTO.setFirebaseToken(getFirebaseToken());
        configurationDTO.setUserID("DroidMaps2");


        return configurationDTO;
    }



    // Builds a culture code such as "it-IT"; English always maps to "en-US"
    private  String getLanguageCode() {

        String lingua = Locale.getDefault().getLanguage();
        // Example: language "fr" with country "ca" gives "fr-CA"; a locale with no country gives
        // "fr-", with a trailing hyphen.
        String paese =  Locale.getDefault().getCountry().toUpperCase();
        String Culture = lingua + "-" + (lingua.equals("en") ? "US" : paese);

        return Culture;
    }


    /**
     * Reads the value stored under Costanti.FIREBASE_TOKEN and parses it as JSON, so the
     * preference is expected to hold a Gson-encoded string such as a quoted token.
     */
    private String getFirebaseToken()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance().getApplicationContext());
        Gson gson = new Gson();
        Type type = new TypeToken<String>() {}.getType();
        // A missing preference gives getString's default of null, and Gson's fromJson returns null
        // for null input, so the method returns null rather than throwing.
        return gson.fromJson(prefs.getString(Costanti.FIREBASE_TOKEN, null ), type);
    }
}
