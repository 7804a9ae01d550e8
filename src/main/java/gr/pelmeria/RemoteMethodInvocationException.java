/*
 * Unchecked exception with an optional message and cause; each constructor just hands these to
 * RuntimeException.
 */
package gr.pelmeria;

public class RemoteMethodInvocationException extends RuntimeException
{
	private static final long serialVersionUID = 9041145052657084569L;


	public RemoteMethodInvocationException()
	{
	}


	public RemoteMethodInvocationException(String message)
	{
		super(message);
	}


	public RemoteMethodInvocationException(Throwable cause)
	{
		super(cause);
	}


	public RemoteMethodInvocationException(String message, Throwable cause)
	{
		super(message, cause);
	}


}
