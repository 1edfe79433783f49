package me.zensanex.api.settings;

/**
 * Server answer to a scanned QR code. Status "redirect" means the code leads to a web page at url;
 * any other status means the code was accepted and nothing more needs to be shown.
 */
public class ZensanexQRResponse {
    private static final String STATUS_REDIRECT = "redirect";

    private String status;
    private String url;
    private String message;

    public ZensanexQRResponse(String status, String url, String message) {
        this.status = status;
        this.url = url;
        this.message = message;
    }

    public boolean isRedirect() {
        return STATUS_REDIRECT.equalsIgnoreCase(status);
    }

    public String getUrl() {
        return url;
    }
}
