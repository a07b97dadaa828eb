/*
 * Keeps a public, mutable list of detectors in insertion order.
 */
package nfc.card;

import java.util.ArrayList;

public final class DetectorRegistry {

	public ArrayList<CardDetector> detectors = new ArrayList<CardDetector>();
}
