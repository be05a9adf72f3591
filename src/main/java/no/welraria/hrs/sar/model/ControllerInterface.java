package no.welraria.hrs.sar.model;

/**
 * The client's link to the SARA server, handed in by the client program.
 */
public interface ControllerInterface {

	/**
	 * @return the location number of this client
	 */
	public int getLocation();

	/**
	 * Sends aContent (an XML Document or a ServerCommand) with the given command code about
	 * operation aOperationId to aDest at location aLocation.
	 */
	public void send(int aCode, String aOperationId, String aDest, Object aContent, int aLocation);

	/**
	 * @return the messages not yet assigned to an operation
	 */
	public Messages getPending();

	/**
	 * Tells the server to delete aMessage from the container aContainerId.
	 */
	public void sendDeleteMessage(Message aMessage, String aContainerId);

	public Operation getOperation(String aOperationId);
}
