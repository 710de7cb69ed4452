/*
 * Generic envelope for the outcome of one notification API call: the HTTP status, an optional
 * success body of type T and an optional parsed error.
 */
package it.cae.droidmaps2.model.DTO;

public class NotificationAPIResponse<T> {

    /**
     * A primitive int that defaults to 0, so a response whose code was never set, as for unhandled
     * statuses, reads 0 rather than null.
     */
    private int responseCode;
    private T successResponse;
    /**
     * Set only on error paths; stays null after a 200.
     */
    private ErrorResponseDTO errorResponseDTO;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public T getSuccessResponse() {
        return successResponse;
    }

    public void setSuccessResponse(T successResponse) {
        this.successResponse = successResponse;
    }

    public ErrorResponseDTO getErrorResponseDTO() {
        return errorResponseDTO;
    }

    public void setErrorResponseDTO(ErrorResponseDTO errorResponseDTO) {
        this.errorResponseDTO = errorResponseDTO;
    }

    @Override
    public String toString() {
        return "NotificationAPIResponse{" +
                "responseCode=" + responseCode +
                ", successResponse=" + successResponse +
                ", errorResponseDTO=" + errorResponseDTO +
                '}';
    }
}
