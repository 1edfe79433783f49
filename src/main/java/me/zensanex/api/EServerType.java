/*
 * Each constant pairs a front API base URL with a backend base URL for the same environment.
 * ZensanexBackendApi builds its request URLs from getBackendUrl of the connection chosen on
 * ZensanexProductionApi.
 */
package me.zensanex.api;

/**
 * Enumeration is for choosing server with
 * appropriate URL.
 */
public enum EServerType {

    PRODUCTION("https://api.service.example/front/v1.13/",
            "https://manage.service.example/api/v1.13/"),
    STAGING("https://api-staging.service.example/front/v1.13/",
            "https://manage-staging.service.example/api/v1.13/"),
    QA("http://qa.api.service.example/front/v1.13/",
            "http://qa.manage.service.example/api/v1.13/"),
    DEV("http://dev.api.service.example/front/v1.13/",
            "http://dev.manage.service.example/api/v1.13/");

    /**
     * Application live url
     */
    private String url;
    /**
     * Backend server to upload resoureses
     */
    private String backendUrl;

    /**
     * The first argument is stored as url, which getUrl and toString return.
     */
    private EServerType(String apiUrl, String backendUrl) {
        this.url = apiUrl;
        this.backendUrl = backendUrl;
    }

    public String getUrl() {
        return url;
    }
    public String getBackendUrl() {
        return backendUrl;
    }

    /**
     * Converting a constant to a string gives only the front API URL, never the backend one.
     */
    @Override
    public String toString() {
        return url;
    }

}
