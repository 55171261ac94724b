package nl.evvora.actiecode.common;

/**
 * Omschrijving: Interface voor alle opdrachten die uitgevoerd kunnen worden...
 */
public interface IExecutable {
    /**
     * The arguments are untyped. Each implementation decides how many it expects and of which
     * types.
     */
    public abstract void execute(Object... params);
}
