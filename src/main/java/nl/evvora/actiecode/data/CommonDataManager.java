package nl.evvora.actiecode.data;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommonDataManager extends ConsumerManager {

    private List<NameValuePair> params;
    private int eventType;
    private String urlPostfix;

    public CommonDataManager(String urlPostfix, int eventType, List<NameValuePair> params) {
        this.params = params;
        this.eventType = eventType;
        this.urlPostfix = urlPostfix;
    }

    /**
     * The full URL is the service prefix followed by the postfix given to the constructor. The
     * system property actiecode.service.url points the app at another service; without it the
     * fixed prefix is used.
     */
    public String getDataURL () {
        String urlPrefix = System.getProperty("actiecode.service.url", "https://www.coupon-service.example/webservices/v2.0/");

        return (urlPrefix+urlPostfix);
    }

    public void loadData() {
        try {

            // A non-null params list, even an empty one, makes this a POST. Null makes it a GET.
            if(params != null) {
                DataManager.getInstance().postDataToUrl(this);
            } else {
                DataManager.getInstance().getDataFromUrl(this);
            }

        } catch (Exception e) {
            // Failures while queuing the request are only printed. No error event reaches the
            // consumers.
            e.printStackTrace();
        }
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public int getEventType() {
        return eventType;
    }
}
