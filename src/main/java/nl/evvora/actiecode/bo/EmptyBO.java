package nl.evvora.actiecode.bo;

/**
 * empty class
 */
public class EmptyBO implements IBOObject {
}
