package org.tordetor.saraccess.model;

/**
 * API view of an operation.
 */
public interface SarOperation extends SarBaseObject
{
}
