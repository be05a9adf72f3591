package org.tordetor.saraccess.model;

/**
 * API view of a message.
 */
public interface SarMessage
{
}
