package it.cae.droidmaps2.model.DTO;

/**
 * Error body of the notification service; only its title is shown.
 */
public class ErrorResponseDTO {

    private String title;

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ErrorResponseDTO{" +
                "title='" + title + '\'' +
                '}';
    }
}
