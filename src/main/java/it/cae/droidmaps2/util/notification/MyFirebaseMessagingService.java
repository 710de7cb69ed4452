package it.cae.droidmaps2.util.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.cae.droidmaps2.Application;
import it.cae.droidmaps2.Costanti;
import it.cae.droidmaps2.PersistentData;
import it.cae.droidmaps2.PersistentStorage;
import it.cae.droidmaps2.R;
import it.cae.droidmaps2.json.notification.SubscribeNotificationService;
import it.cae.droidmaps2.json.notification.UnsubscribeNotificationService;
import it.cae.droidmaps2.model.DTO.ConfigurationDTO;
import it.cae.droidmaps2.model.DTO.NotificationAPIResponse;
import it.cae.droidmaps2.persistance.DAOMockNotification;
import it.cae.droidmaps2.persistance.TaskRunner;

import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Receives Firebase token refreshes and push messages. Token refreshes reach the sentry only for a
 * non-demo user. Messages become local notifications on the generic or the alarm channel.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    //region ▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬ Private variables
    /** Variabile di utilità per il debug con logcat. */
    private static final String TAG = MyFirebaseMessagingService.class.getName();
    //endregion

    //region ▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬ Public methods

    /**
     * Metodo chiamato da Firebase quando viene generato o rigenerato il token.
     * Se è presente una configurazione attiva (utente non demo), annulla la sottoscrizione con il token salvato in precedenza e invia il nuovo token
     * al server; in ogni caso il nuovo token viene salvato nelle SharedPreferences.
     * @param token
     */
    @Override
    public void onNewToken (String token) {
        Log.d(TAG, "Refreshed Firebase token: " + token);

        // Order matters here. The unsubscribe runs synchronously and reads the token saved on the
        // previous refresh. The new token is saved only at the end; saving it first would cancel
        // the old subscription with the new token.
        if (this.isConfigurationActive()) {
            this.unsubscribeNotificationService();

            // Invia il token alla sentry.
            this.sendRegistrationToServer(token);

        } else {
            // Se l'utente non ha ancora configurato l'App, allora il token non viene inviato al server.
            Log.d(TAG, "Firebase Token NOT sent because there is no configuration active");
        }

        // The token is saved even when no configuration is active, so a later refresh can
        // unsubscribe this token.
        this.saveFirebaseRefreshedToken(token);
    }
    //endregion

    //region ▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬ Private methods

    /**
     * Richiede in modo sincrono l'annullamento della sottoscrizione alle notifiche presso la sentry, usando il token salvato in precedenza.
     */
    private void unsubscribeNotificationService() {
        ConfigurationDTO configurationDTO;

        // Ottiene la configurationDTO a seconda se l'applicazione sia in debug mode o meno.
        if (Application.isDebugMode()) {
            DAOMockNotification daoMockNotification = new DAOMockNotification();
            configurationDTO = daoMockNotification.getActiveConfigurationMock();
        } else {
            // This uses the previously stored token, not the one just received.
            configurationDTO = getConfigurationFromPersistentData(PersistentStorage.data, this.getFirebaseToken());
        }

        // In debug mode only the DTO is mocked. The sentry URL still comes from persistent
        // storage.
        UnsubscribeNotificationService unsubscribeNotificationService = new UnsubscribeNotificationService(configurationDTO, PersistentStorage.data.getCleanSentryUrl());
        unsubscribeNotificationService.setIWSUpdateListener((result, id) -> {
            Context context = Application.getInstance().getApplicationContext();

            // Il risultato è null in caso di errore, diversamente in "result" ci sarà NotificationAPIResponse.
            if (result == null) {
                Log.e(TAG,"UnsubscribeNotificationService failed! NotificationAPIResponse == null");
            } else {
                NotificationAPIResponse response = (NotificationAPIResponse) result;
                Log.d(TAG,"UnsubscribeNotificationService Response: " + response);

                // Only exactly 200 counts as success. Any other code, including other 2xx codes,
                // is logged as a failure and is not retried.
                if (response.getResponseCode() == 200) {
                    Log.i(TAG, "UnsubscribeNotificationService successful!");
                } else {
                    Log.e(TAG, "UnsubscribeNotificationService failed! Response code: " + response.getResponseCode());
                }
            }
        });

        new TaskRunner().executeSync(unsubscribeNotificationService);
    }

    /**
     * Returns null when no token was ever saved: getString yields null, and Gson parses a null
     * string to null.
     */
    private String getFirebaseToken() {
        // Il token è salvato come JSON nelle SharedPreferences di default.
        Application application = Application.getInstance();
        Context applicationContext = application.getApplicationContext();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        String firebaseToken = null;
        Gson gson = new Gson();
        Type builtType = new TypeToken<String> (){}.getType();
        // The token is stored through Gson.toJson, so a token abc is kept as the quoted JSON
        // string "abc". It must be read back through Gson, not used raw.
        firebaseToken = gson.fromJson(defaultSharedPreferences.getString(Costanti.FIREBASE_TOKEN, null), builtType);

        return firebaseToken;
    }

    private void saveFirebaseRefreshedToken(String firebaseToken) {
        Application application = Application.getInstance();
        Context applicationContext = application.getApplicationContext();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor sharedPreferencesEditor = defaultSharedPreferences.edit();
        Gson gson = new Gson();
        sharedPreferencesEditor.putString(Costanti.FIREBASE_TOKEN, gson.toJson(firebaseToken));
        // commit writes synchronously before returning, so the token is persisted before
        // onNewToken ends.
        sharedPreferencesEditor.commit();
    }

    /**
     * Only a non-demo user has a configuration that can be sent to the sentry.
     */
    private boolean isConfigurationActive() {
        boolean userIsNotDemo = PersistentStorage.data.userIsNotDemo();
        return userIsNotDemo;
    }

    /**
     * Richiede in modo asincrono alla sentry di salvare il nuovo Firebase token e mostra all'utente l'esito tramite Toast.
     * @param token
     */
    private void sendRegistrationToServer(String token) {
        ConfigurationDTO configurationDTO;

        // Ottiene la configurationDTO a seconda se l'applicazione sia in debug mode o meno.
        if (Application.isDebugMode()) {
            DAOMockNotification daoMockNotification = new DAOMockNotification();
            configurationDTO = daoMockNotification.getActiveConfigurationMock();
        }
        else
            configurationDTO = getConfigurationFromPersistentData(PersistentStorage.data, token);

        SubscribeNotificationService subscribeNotificationService = new SubscribeNotificationService(configurationDTO, PersistentStorage.data.getCleanSentryUrl());
        subscribeNotificationService.setIWSUpdateListener((result, id) -> {
            Context context = Application.getInstance().getApplicationContext();
            if (result == null) {
                Log.e(TAG,"SubscribeNotificationService failed! NotificationAPIResponse == null");
                // getLastError may be null or empty. In that case only the generic failure text is
                // shown.
                showErrorMessage(context.getString(R.string.sentry_subscription_failed),subscribeNotificationService.getLastError(), context);
            } else {
                NotificationAPIResponse response = (NotificationAPIResponse) result;
                Log.d(TAG,"SubscribeNotificationService Response: " + response);
                if (response.getResponseCode() == 200) {
                    Log.i(TAG, "SubscribeNotificationService successful!");
                    Toast.makeText(context, context.getString(R.string.sentry_subscription_successful), Toast.LENGTH_LONG).show();
                } else {
                    Log.e(TAG, "SubscribeNotificationService failed! Response code: " + response.getResponseCode());
                    showErrorMessage(context.getString(R.string.sentry_subscription_failed),subscribeNotificationService.getLastError(), context);
                }
            }
        });
        // This call is asynchronous, so onNewToken continues before the result arrives. The user
        // sees the outcome only as a Toast.
        new TaskRunner().executeAsync(subscribeNotificationService);
    }

    /**
     * Example: "Subscription failed" with detail "timeout" gives "Subscription failed: timeout". A
     * null or empty detail gives the first text alone.
     */
    private void showErrorMessage(String failedMessage, String returnMessage,Context context) {
        String errorMessage;
        if (returnMessage==null || returnMessage.isEmpty())
            errorMessage = failedMessage;
        else
            errorMessage = failedMessage + ": " + returnMessage;

        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the request from stored settings plus the given token. The token is the old one when
     * unsubscribing and the new one when subscribing. The language is read from the current locale
     * on every call.
     */
    private ConfigurationDTO getConfigurationFromPersistentData(PersistentData persData, String token) {
        ConfigurationDTO configurationDTO = new ConfigurationDTO();
        configurationDTO.setUrl(persData.getCleanUrl());
        configurationDTO.setUsername(persData.getUsername());
        configurationDTO.setButler(persData.getButler());
        configurationDTO.setLanguage(getLanguageCode());
        configurationDTO.setFirebaseToken(token);
        configurationDTO.setUserID(persData.getSentryUserID());

        return configurationDTO;
    }

    /**
     * Returns language-COUNTRY, and English always maps to US. Examples: it_IT gives "it-IT",
     * en_GB gives "en-US", and a locale with no country, such as plain "fr", gives "fr-".
     */
    private String getLanguageCode() {
        String currentLanguage = Locale.getDefault().getLanguage();
        String currentCountry = Locale.getDefault().getCountry().toUpperCase();

        if (currentLanguage.equals("en"))
            currentCountry = "US";

        return currentLanguage + "-" + currentCountry;
    }

    /**
     * Quando riceve un messaggio dal canale Firebase, l'app lo smista al metodo necessario a seconda se contenga un Data Payload
     * oppure solo un Notification Payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived");
        Log.d(TAG, "Firebase - From: " + remoteMessage.getFrom());
        Log.d(TAG, "Firebase - MessageType: " + remoteMessage.getMessageType());
        Log.d(TAG, "Firebase - MessageId: " + remoteMessage.getMessageId());
        Log.d(TAG, "Firebase - Priority: " + remoteMessage.getPriority());

        // Controllo che ci sia un messaggio dati nel payload del messaggio ricevuto (Data Payload).
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            gestisciDataPayload(remoteMessage);
        }
        else {
            gestisciNotificationPayload(remoteMessage);
        }
    }

    private void gestisciNotificationPayload (RemoteMessage remoteMessage) {
        Log.d(TAG, "gestisciNotificationPayload");

        Log.d(TAG, "Firebase - Notification Payload - Title: " + remoteMessage.getNotification().getTitle());
        Log.d(TAG, "Firebase - Notification Payload - Body: " + remoteMessage.getNotification().getBody());
        Log.d(TAG, "Firebase - Notification Payload - ClickAction: " + remoteMessage.getNotification().getClickAction());
        Log.d(TAG, "Firebase - Notification Payload - ChannelId: " + remoteMessage.getNotification().getChannelId());
        Log.d(TAG, "Firebase - Notification Payload - Sound: " + remoteMessage.getNotification().getSound());

        // Title and body must both be non-blank. If either is missing or whitespace-only, nothing
        // is shown and only an error is logged.
        String title = remoteMessage.getNotification().getTitle();
        String messageBody = remoteMessage.getNotification().getBody();

        // Controllo che sia i dati titolo che body siano validi prima di inviare la notifica Firebase
        if (title != null && !title.trim().isEmpty() && messageBody != null && !messageBody.trim().isEmpty())
            NotificationHelper.sendGenericNotification(this, title, messageBody);
        else
            Log.e(TAG, "Notification Payload con dati incompleti (titolo e/o messaggio mancanti)");
    }

    private void gestisciDataPayload (RemoteMessage remoteMessage) {
        Log.d(TAG, "gestisciDataPayload");
        String title;
        String messageBody;
        String requestID;

        // Controllo che ci sia un messaggio dati nel payload del messaggio ricevuto (Data Payload).
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Firebase - Data Payload - Payload jSONObject: " + new JSONObject(remoteMessage.getData()));

            Log.d(TAG, "Firebase - Data Payload - Title: " + remoteMessage.getData().get("Title"));
            Log.d(TAG, "Firebase - Data Payload - Body: " + remoteMessage.getData().get("Body"));
            Log.d(TAG, "Firebase - Data Payload - RequestID: " + remoteMessage.getData().get(Costanti.NOTIFICATION_REQUEST_ID));

            // Keys are case-sensitive, and only Title, Body and RequestID are read. Other data
            // keys are logged with the payload but otherwise ignored.
            title = remoteMessage.getData().get("Title");
            messageBody = remoteMessage.getData().get("Body");
            requestID = remoteMessage.getData().get(Costanti.NOTIFICATION_REQUEST_ID);

            // Controllo che sia i dati titolo che body siano validi prima di inviare la notifica Firebase
            if (title != null && !title.trim().isEmpty() && messageBody != null && !messageBody.trim().isEmpty()) {
                // Controllo che il dato requestID sia valido prima di gestire diversamente la notifica Firebase
                if (requestID != null && !requestID.trim().isEmpty()) {
                    // A non-blank RequestID selects the alarm channel and is passed to
                    // MainActivity as an intent extra.
                    NotificationHelper.sendAlarmNotification(this, requestID, title, messageBody);
                }
                else {
                    // Se non ho il dato "requestID" invio una notifica generica, senza RequestID nell'intent
                    NotificationHelper.sendGenericNotification(this, title, messageBody);
                }
            }
            else {
                Log.e(TAG, "Data Payload con dati incompleti (titolo e/o messaggio mancanti)");
            }
        }
    }

    private void handleNow(String message) {
        Log.d(TAG, "handleNow message: " + message);
    }

    /**
     * Called when an upstream message has been successfully sent.
     * @param message The ID of the message that was sent.
     */
    @Override
    public void onMessageSent (String message) {
        super.onMessageSent(message);
        Log.d(TAG, "onMessageSent message: " + message);
    }

    /**
     * Called when an upstream message could not be sent.
     * @param message The ID of the message that could not be sent.
     * @param exception The error that occurred.
     */
    @Override
    public void onSendError (String message, Exception exception) {
        super.onSendError(message, exception);
        Log.d(TAG, "onSendError message: " + message);
    }
    //endregion
}
