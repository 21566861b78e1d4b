/*
 * Turns a long into a lowercase hex SHA-256 string of its decimal text. The private constructor
 * leaves the class as a holder of static helpers only.
 */
package com.pelvavan.showme.man.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppTools{
	
	private AppTools(){}
	
	/**
	 * SHA-256 digest of the value, in hex. SQLite stores it beside coins and time to tell a
	 * tampered value from a stored one. An int widens to the same long, so it gives the same hash.
	 */
	public static String getHash(long value){
		
		try{
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(Long.toString(value).getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			
			// The %02x format keeps a leading zero, so each of the 32 digest bytes gives two
			// characters and the result is always 64 characters long.
			for(byte b : digest)
				hex.append(String.format("%02x", b));
			
			return hex.toString();
		}catch(NoSuchAlgorithmException e){
			// Every Java platform must provide SHA-256, so reaching this means a broken runtime
			// rather than bad input.
			throw new IllegalStateException(e);
		}
	}
}
