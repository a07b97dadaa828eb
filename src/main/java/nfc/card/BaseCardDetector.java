/*
 * Gives detectors a shared tag field and turns any reported runtime error into a thrown
 * CryptoException that carries only the original message.
 */
package nfc.card;

import android.nfc.Tag;

import exceptions.CryptoException;

public abstract class BaseCardDetector implements CardDetector {
  public Tag tag;

	@Override
	public final void setTag(Tag tag) {
		this.tag = tag;
	}

	@Override
	public final void propagateError(RuntimeException e) {
		throw new CryptoException(e.getMessage());
	}
}
