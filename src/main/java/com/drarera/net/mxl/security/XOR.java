package com.drarera.net.mxl.security;

import android.util.Base64;

public class XOR {
	
	private XOR() {}
	 
	/**
	 * Decrypt a Base64 encoded String with the XOR cipher.
	 * @param message the Base64 encoded message
	 * @param key the key the message was encrypted with
	 * @return the decrypted String, or null on failure
	 */
	public static String decrypt(String message, String key) {
		String decryptedMessage=null;
		if(message!=null&&key!=null) {
			try {
				 byte[] decodedBytes = Base64.decode(message,0);
				 String decode = new String(decodedBytes);
				 	
				 char [] keyCharArray = key.toCharArray();
				 char [] messageCharArray = decode.toCharArray();
				 
				 int kl = keyCharArray.length;
				 int ml = messageCharArray.length;
				 char[] newmessage = new char[ml];
				 
				 //XOR each character with the key, repeating the key as needed
				 for (int i = 0; i < ml; i++) {
				      newmessage[i] = (char)(messageCharArray[i] ^ keyCharArray[i%kl]);
				 }
				 decryptedMessage = new String(newmessage);
				} catch (Exception e) {
				}
		}
			return decryptedMessage!=null?decryptedMessage:null;
	}
}
