/*
 * Holds the custom permission name strings for reading and writing messages.
 */
package net.cybelia.spring2011;

public final class Manifest {
	
	public static final class permission {
		
		public static final String READ_MESSAGE = "net.cybelia.spring2011.permission.READ_MESSAGE";
		
		public static final String WRITE_MESSAGE = "net.cybelia.spring2011.permission.WRITE_MESSAGE";
	}
}
