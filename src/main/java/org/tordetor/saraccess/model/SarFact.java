package org.tordetor.saraccess.model;

/**
 * API view of a fact.
 */
public interface SarFact
{
}
