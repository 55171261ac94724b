package nl.evvora.actiecode.cache;

import java.util.Date;

/**
 * Omschrijving: Basis class voor een impliciete cache.
 * Wordt gebruikt in de Caches. Bevat algemene functionaliteiten
 */
public class BaseCacheModel {

    /**
     * Fixed byte count charged for the save timestamp; subclasses add their own payload on top of
     * it.
     */
    private static final int SIZE_IN_BYTE_FOR_DATE = 6;

    /**
     * Set once when the object is built, in milliseconds since the epoch.
     */
    private Long 				 saveDate 		= new Date().getTime();


    public    Long               getSaveDate()       {
        return saveDate;
    }

    /**
     * Geeft teruggeeft in bytes hoeveel geheugen
     * @return De hoeveelheid bytes
     */
    public Integer getSize() {
        return  SIZE_IN_BYTE_FOR_DATE;
    }

    public void dispose() {
    }
}
