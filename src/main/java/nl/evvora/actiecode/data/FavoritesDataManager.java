/*
 * A CommonDataManager that also carries a processed ID string for callers to set and read. Loading
 * and URL building are inherited unchanged.
 */
package nl.evvora.actiecode.data;

import java.util.List;

import org.apache.http.NameValuePair;

public class FavoritesDataManager extends CommonDataManager {

    /**
     * Null until setProcessedID is called.
     */
    private String      processedID;

    public FavoritesDataManager(String urlPostfix, int eventType,
                                         List<NameValuePair> params) {
        super(urlPostfix, eventType, params);
    }


    public String getProcessedID() {
        return processedID;
    }

    public void setProcessedID(String processedID) {
        this.processedID = processedID;
    }
}
