// Replacement of Bouncy Castle's KeyGenerationParameters (random source and key strength in bits), beside the
// project's own org.bouncycastle.crypto classes: bcprov-jdk18on is not used, as it carries second copies of some.
package org.bouncycastle.crypto;

import java.security.SecureRandom;

public class KeyGenerationParameters {

	private SecureRandom random;

	private int strength;

	public KeyGenerationParameters(SecureRandom random, int strength) {
		this.random = random;
		this.strength = strength;
	}

	public SecureRandom getRandom() {
		return random;
	}

	public int getStrength() {
		return strength;
	}
}
