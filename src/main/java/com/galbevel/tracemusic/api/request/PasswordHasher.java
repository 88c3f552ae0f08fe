package com.galbevel.tracemusic.api.request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password as it goes over the wire: its SHA-256 digest in lower-case hex.
 */
public class PasswordHasher
{
	public static String hash(String password)
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java platform provides SHA-256
			throw new IllegalStateException(e);
		}

		// Social logins have no password; it hashes like an empty one.
		byte[] bytes = digest.digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
