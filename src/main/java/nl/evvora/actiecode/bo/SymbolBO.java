/*
 * Wraps a single symbol string passed in at construction, with only a getter to read it back.
 */
package nl.evvora.actiecode.bo;

/**
 * keeps symbol info
 */
public class SymbolBO implements IBOObject {
	String symbol;
	
	public SymbolBO(String s){
		symbol = s;
	}
	
	public String getSymbol(){
	    return symbol;
	}
}
