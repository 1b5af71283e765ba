package br.com.ixrafen.vendas.businesslayer.utils;

/**
 * Interface para comunicação entre um Fragment e uma Activity
 */
public interface IActivityFragmentCommunicator{

	/**
	 * Each implementer defines what opCode, data and the returned object mean.
	 */
	public Object passData(int opCode, Object data);
	
}
