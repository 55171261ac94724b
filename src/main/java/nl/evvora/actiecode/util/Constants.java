package nl.evvora.actiecode.util;

public class Constants {

    /**
     * Query string appended to every GET request of the web service.
     */
    public static final String TOKEN_GET_PARAM = "?auth=YOUR_AUTH_KEY";
}
