/*
 * Serializable notification record whose timestamps, such as sent and onset, are kept as unparsed
 * strings, with an optional list of AreaDTO shapes. The getters for code, event, senderName and
 * description replace null or empty values with "--" for display. The other getters and toString
 * return raw values, so toString can print "null" where a getter would show "--".
 */
package it.cae.droidmaps2.model.DTO;

import java.io.Serializable;
import java.util.List;

public class NotificationDTO implements Serializable {

    private String requestID;
    private String sent;
    private String category;
    private String event;
    private String onset;
    private String headline;
    private String code;
    private String senderName;
    private String description;
    private List<AreaDTO> area;

    /**
     * Leaves every field null, so the four defaulting getters return "--" until values are set.
     */
    public NotificationDTO() {
    }

    /**
     * Leaves code, senderName, description and area null. Their getters then return "--", and
     * getArea returns null.
     */
    public NotificationDTO(String requestID, String sent, String category, String event, String onset, String headline) {
        this.requestID = requestID;
        this.sent = sent;
        this.category = category;
        this.event = event;
        this.onset = onset;
        this.headline = headline;
    }

    public NotificationDTO(String requestID, String sent, String code, String category, String event, String onset,
                           String senderName, String headline, String description, List<AreaDTO> area) {
        this.requestID = requestID;
        this.sent = sent;
        this.code = code;
        this.category = category;
        this.event = event;
        this.onset = onset;
        this.senderName = senderName;
        this.headline = headline;
        this.description = description;
        this.area = area;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public String getCode() {
        // equalsIgnoreCase("") matches only the empty string, so a whitespace-only code such as "
        // " is returned unchanged rather than as "--".
        if (code == null || code.equalsIgnoreCase("")) {
            return "--";
        } else {
            return code;
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEvent() {
        // Same fallback as getCode: a null or empty event reads as "--".
        if (event == null || event.equalsIgnoreCase("")) {
            return "--";
        } else {
            return event;
        }
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getOnset() {
        return onset;
    }

    public void setOnset(String onset) {
        this.onset = onset;
    }

    public String getSenderName() {
        // A null or empty sender reads as "--".
        if (senderName == null || senderName.equalsIgnoreCase("")) {
            return "--";
        } else {
            return senderName;
        }
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getDescription() {
        // A null or empty description reads as "--".
        if (description == null || description.equalsIgnoreCase("")) {
            return "--";
        } else {
            return description;
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * No fallback here; callers get null when no area list was set.
     */
    public List<AreaDTO> getArea() {
        return area;
    }

    public void setArea(List<AreaDTO> area) {
        this.area = area;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the "--" defaults, and labels the area list as areaDTOList.
        return "NotificationDTO{" +
                "requestID='" + requestID + '\'' +
                ", sent='" + sent + '\'' +
                ", code='" + code + '\'' +
                ", category='" + category + '\'' +
                ", event='" + event + '\'' +
                ", onset='" + onset + '\'' +
                ", senderName='" + senderName + '\'' +
                ", headline='" + headline + '\'' +
                ", description='" + description + '\'' +
                ", areaDTOList=" + area +
                '}';
    }
}
