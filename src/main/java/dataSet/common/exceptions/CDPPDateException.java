package dataSet.common.exceptions;

import common.exceptions.CDPPException;

/**
 * Exception class used to define a specific exception for dates
 */
public class CDPPDateException extends CDPPException
{
	private static final long serialVersionUID = 3055699754143131981L;

	/**
	 * Default constructor storing exception's message identifier
	 * @param idMessage exception's message identifier
	 */
	public CDPPDateException(String idMessage)
	{
		super(idMessage);
	}

	/**
	 * Alternate constructor storing exception's message identifier and messages parameters (if any)
	 * @param idMessage exception's message identifier
	 * @param msgParams messages parameters (optional)
	 */
	public CDPPDateException(String idMessage, Object... msgParams)
	{
		super(idMessage, msgParams);
	}
	
	/**
	 * Alternate constructor storing initial exception, exception's message identifier and messages parameters (if any)
	 * @param exceptionSender exception that raised CDPPException
	 * @param idMessage exception's message identifier
	 * @param msgParams messages parameters (optional)
	 */
	public CDPPDateException(Exception exceptionSender, String idMessage, Object... msgParams) 
	{
		super(exceptionSender, idMessage, msgParams);
	}
	
	/**
	 * Alternate constructor storing initial exception and exception's message identifier
	 * @param exceptionSender exception that raised CDPPException
	 * @param idMessage exception's message identifier
	 */
	public CDPPDateException(Exception exceptionSender, String idMessage) 
	{
		super(exceptionSender, idMessage);
	}	
}
