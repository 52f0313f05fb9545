/*
 * Wraps a long object id read from and written to an ObjID XML attribute, with -1 meaning unset.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefId
	implements Serializable
{
	private static final long serialVersionUID = 8459299292619601885L;
	
	private long mId = -1L;

	public RefId()
	{
	}

	public boolean equals(Object other)
	{
		boolean result = false;
		if ((other instanceof RefId))
			if ((this.mId != -1L) && (this.mId == ((RefId)other).mId))
				result = true;
		return result;
	}

	public long get()
	{
		return this.mId;
	}

	public int hashCode()
	{
		// The cast keeps only the low 32 bits, so ids differing only above them share a hash.
		return (int)this.mId;
	}

	public boolean loadAttributes(AttributeTempStore store)
	{
		this.mId = store.getAsLong("ObjID", -1L);
		return this.mId != -1L;
	}

	public void saveAttributes(XmlSerializer serializer) throws IOException
	{
		if (this.mId != -1L)
			serializer.attribute(null, "ObjID", String.valueOf(this.mId));
	}

	public void set(long id)
	{
		this.mId = id;
	}

	public void set(String id)
	{
		this.mId = Long.parseLong(id);
	}

	public String toString()
	{
		return String.valueOf(this.mId);
	}
	
}
