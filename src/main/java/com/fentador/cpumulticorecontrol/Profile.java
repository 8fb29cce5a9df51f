/*
 * Holds a named set of per-core settings, identified by guid. It goes to disk through Java
 * serialization and between fragments as a Parcelable.
 */
package com.fentador.cpumulticorecontrol;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Profile implements Serializable, Parcelable 
{
	/**
	 * Fixed, so .prof files already written stay readable while the class shape is compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public int coreNumber;
	public List<CoreProfile> cores;
	public String name;
	public String guid;
	
	public Profile(String name, String guid, List<CoreProfile> coreProfile)
	{
		this.cores = coreProfile;
		// Taken once here from the list size, e.g. 4 for four cores; later changes to the list do
		// not update it.
		this.coreNumber = coreProfile.size();
		this.name = name;
		this.guid = guid;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Written in this order: cores, name, guid, coreNumber. Any reading side must consume them
		// in the same order.
		dest.writeList(cores);
		dest.writeString(name);
		dest.writeString(guid);
		dest.writeInt(coreNumber);
	}
	
}
