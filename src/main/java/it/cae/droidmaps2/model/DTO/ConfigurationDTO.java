/*
 * Serializable bundle of client settings that UnsubscribeNotificationService sends as the POST
 * body through Gson. Because plain Gson uses field names as JSON keys, renaming a field changes
 * the key the server receives. toString includes the firebaseToken, and the service logs this at
 * debug level.
 */
package it.cae.droidmaps2.model.DTO;

import java.io.Serializable;

public class ConfigurationDTO implements Serializable {

    private String url;
    private String username;
    private String butler;
    private String language;
    private String firebaseToken;
    private String userID;

    /**
     * Leaves every field null. Gson skips null fields by default unless it is configured to
     * serialize nulls, so unset values are absent from the request body.
     */
    public ConfigurationDTO() {
    }

    public ConfigurationDTO(String url, String username, String butler, String language, String firebaseToken,
                            String userID) {
        this.url = url;
        this.username = username;
        this.butler = butler;
        this.language = language;
        this.firebaseToken = firebaseToken;
        this.userID = userID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getButler() {
        return butler;
    }

    public void setButler(String butler) {
        this.butler = butler;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "ConfigurationDTO{" +
                "url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", butler='" + butler + '\'' +
                ", language='" + language + '\'' +
                ", firebaseToken='" + firebaseToken + '\'' +
                ", userID='" + userID + '\'' +
                '}';
    }
}
