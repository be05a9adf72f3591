package org.tordetor.saraccess.api;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarOperation;

/**
 * A model change: the value, the object it concerns, its kind (0 value changed, 1 added,
 * 2 deleted, 3 message) and the operation the object belongs to.
 */
public class SaraChangeEvent
{
	private Object value;

	private SarBaseObject baseObject;

	private int kind;

	private SarOperation sarOp = null;

	public SaraChangeEvent( Object aValue, SarBaseObject aBaseObject, int aKind )
	{
		value = aValue;
		baseObject = aBaseObject;
		kind = aKind;
	}

	public Object getValue()
	{
		return value;
	}

	public SarBaseObject getBaseObject()
	{
		return baseObject;
	}

	public int getKind()
	{
		return kind;
	}

	public SarOperation getSarOp()
	{
		return sarOp;
	}

	public void setSarOp( SarOperation aOp )
	{
		sarOp = aOp;
	}
}
