package nl.evvora.actiecode.bo;

/**
 * all business object should implement this interface
 */
public interface IBOObject {
}
