/*
 * Holds two objects together; the constructor sets both once and the getters only read them back.
 */
package no.welraria.tools;

/**
 * Two objects held together.
 */
public class Pair {

	private Object first;
	private Object second;

	/**
	 * Neither argument is checked, so either one may be null.
	 */
	public Pair(Object aFirst, Object aSecond) {
		first = aFirst;
		second = aSecond;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
}
