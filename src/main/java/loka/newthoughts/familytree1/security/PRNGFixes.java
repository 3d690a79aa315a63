package loka.newthoughts.familytree1.security;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Makes SecureRandom.getInstance("SHA1PRNG", "Crypto") work where no provider of that name
 * exists, so EncDecFile derives the same AES key for the same seed on every run and device.
 */
public final class PRNGFixes {

	private static final String PROVIDER_NAME = "Crypto";

	private PRNGFixes() {
	}

	/**
	 * Adds the "Crypto" provider, last in the list, when no provider of that name is installed.
	 * A second call finds it and changes nothing.
	 */
	public static synchronized void apply() {
		if (Security.getProvider(PROVIDER_NAME) == null) {
			Security.addProvider(new CryptoProvider());
		}
	}

	/**
	 * Offers only SecureRandom.SHA1PRNG.
	 */
	private static final class CryptoProvider extends Provider {

		CryptoProvider() {
			super(PROVIDER_NAME, 1.0, "SHA1PRNG seeded as given");
			put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}

	/**
	 * Output: state = SHA-1(state || seed) on each setSeed (the first gives SHA-1(seed)), then
	 * block n = SHA-1(state || n as 8 bytes big-endian) for n = 0, 1, 2 ..., read in order.
	 * Used before any seed, it seeds itself from the platform's own SecureRandom.
	 */
	public static final class Sha1Prng extends SecureRandomSpi {

		private byte[] state;
		private long counter;
		private byte[] block;
		private int blockUsed;

		public Sha1Prng() {
		}

		@Override
		protected synchronized void engineSetSeed(byte[] seed) {
			MessageDigest sha1 = sha1();
			if (state != null) {
				sha1.update(state);
			}
			sha1.update(seed);
			state = sha1.digest();
			counter = 0;
			block = null;
		}

		@Override
		protected synchronized void engineNextBytes(byte[] bytes) {
			if (state == null) {
				engineSetSeed(new SecureRandom().generateSeed(20));
			}
			int filled = 0;
			while (filled < bytes.length) {
				if (block == null || blockUsed == block.length) {
					MessageDigest sha1 = sha1();
					sha1.update(state);
					sha1.update(ByteBuffer.allocate(8).putLong(counter++).array());
					block = sha1.digest();
					blockUsed = 0;
				}
				int n = Math.min(bytes.length - filled, block.length - blockUsed);
				System.arraycopy(block, blockUsed, bytes, filled, n);
				blockUsed += n;
				filled += n;
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return new SecureRandom().generateSeed(numBytes);
		}

		private static MessageDigest sha1() {
			try {
				return MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
