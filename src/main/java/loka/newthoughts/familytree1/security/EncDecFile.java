/*
 * Converts a file between plain and AES-encrypted form, writing each result into the app cache
 * directory. encryptFile and decryptFile derive their AES key by identical steps from a SHA1PRNG
 * generator seeded with a fixed phrase, so a file produced by one is read back by the other. Each
 * method runs four stages in order: key, read, cipher and write. Each returns null as soon as any
 * stage throws, after printing the stack trace.
 */
package loka.newthoughts.familytree1.security;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncDecFile {
	/**
	 * Only the name of the given file is used: the bytes are read from the file of that name in
	 * the app files directory, not from the file's own path.
	 */
	public static File encryptFile( Context context,File file) {
		byte[] textBytes = null;
		SecretKeySpec skeySpec=null;
		try {
			// The seed is set before any output is drawn, so the key comes from the fixed phrase
			// alone; decryptFile repeats these exact steps to rebuild the same key.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed("family book".getBytes());
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, sr);
            SecretKey sk = kg.generateKey();
            skeySpec = new SecretKeySpec(sk.getEncoded(), "AES");
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream( context.getFilesDir().getAbsolutePath()+File.separator+file.getName());
            textBytes = new byte[fis.available()];
            fis.read(textBytes);
            fis.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] encodedBytes = null;
		try {
            Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, skeySpec);
            encodedBytes = c.doFinal(textBytes);
        }
		catch(Exception e) {
            e.printStackTrace();
            return null;
		}

        File encryptedFile = null;
		try {
            String fileName = file.getName();
            // Drops the last five characters and appends .sfb, so tree.json becomes tree.sfb; a
            // name shorter than five characters throws here and yields null.
            encryptedFile = new File(context.getCacheDir() + File.separator+fileName.subSequence(0, fileName.length()-5)+".sfb");
            FileOutputStream fos = new FileOutputStream(encryptedFile);
            fos.write(encodedBytes);
            fos.close();
        }
    	catch(Exception e) {
			e.printStackTrace();
			return null;
        }
    	return encryptedFile;
	}
	
	/**
	 * Reads from the given file's own path, unlike encryptFile, and writes its result to the cache
	 * directory.
	 */
	public static File decryptFile( Context context,File file) {
		byte[] textBytes = null;
		SecretKeySpec skeySpec=null;
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed("family book".getBytes());
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, sr);
            SecretKey sk = kg.generateKey();
            skeySpec = new SecretKeySpec(sk.getEncoded(), "AES");
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
            textBytes = new byte[fis.available()];
            fis.read(textBytes);		
            fis.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}	
		byte[] decodedBytes = null;
		try {
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, skeySpec);
            // If doFinal throws, for example on bad padding, null is returned and no output file
            // is written.
            decodedBytes = c.doFinal(textBytes);
        }
		catch(Exception e) {
            e.printStackTrace();
            return null;
		}
        File decryptedFile = null;
		try {
            String fileName = file.getName();
            // Drops the last four characters and appends .json, so tree.sfb becomes tree.json,
            // which reverses the name change made in encryptFile.
            decryptedFile = new File(context.getCacheDir() + File.separator+fileName.subSequence(0, fileName.length()-4)+".json");
            FileOutputStream fos = new FileOutputStream(decryptedFile);
            fos.write(decodedBytes);
            fos.close();
        }
    	catch(Exception e) {
			e.printStackTrace();
			return null;
        }
    	return decryptedFile;
	}
}
