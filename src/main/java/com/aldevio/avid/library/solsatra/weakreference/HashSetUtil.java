/*
 * Scans a set linearly for an element equal to the argument, returning the stored element rather
 * than the argument.
 */
package com.aldevio.avid.library.solsatra.weakreference;

import java.util.Iterator;
import java.util.Set;

public class HashSetUtil
{
	public static b find( Set<b> hashSet, b weakReference ) 
	{
		Iterator<b> iterator = hashSet.iterator();
		while(iterator.hasNext()){
		  //Get next b Object from Iterator
		  b next = iterator.next();
		  if(next.equals(weakReference)){
		    return next;
		  }
		}
		
		// Reached on an empty set or when no element matches.
		return null;
	}
}
