/*
 * Classifies a MIFARE Plus tag in stages. A version query sets the EV1 flag for a 28-byte reply
 * with byte 1 equal to 0x02 and byte 3 equal to 0x11, a second version query checked by the codec
 * sets the EV2 flag, and otherwise the ISO-DEP historical bytes or a raw exchange decide whether
 * the tag is an identity card. A final exchange's first byte picks SL3 or SL0, which is combined
 * with the flags to give the CardType. PlusCodec's static seed and cursor are read and rewritten
 * along the way, so their values carry over between detections.
 */
package nfc.card;

import android.nfc.tech.IsoDep;

import app.update.PlayCoreDelegate;

import crypto.cmac.AppLogger;

import java.util.Arrays;

import api.ILogger;
import exceptions.CryptoException;
import exceptions.UnsupportedCipherException;

public final class PlusDetector extends BaseCardDetector {
	public PlusDetector() {

	}
	public static final byte[] plusHistoricalA = new byte[]{};
	public static final byte[] plusHistoricalB = new byte[]{};
	public static final byte[] plusHistoricalC = new byte[]{};
	public static final byte[] plusHistoricalD = new byte[]{};
	@Override
	public final CardType detect(ServiceLocator modules) {
		IsoDep isoDep;
		boolean isEv1PlusCard = false;
		byte[] historicalBytes;
		// The tag must support ISO-DEP, because IsoDep.get gives null otherwise and the
		// historical-bytes read below dereferences the result.
		isoDep = IsoDep.get(tag);

		com.ralvelor.nfclib.plus.PlusCodec.getInstance();
		com.ralvelor.nfclib.plus.IPlusCard plusCard = new com.ralvelor.nfclib.plus.PlusCard(modules);

		try {
			byte[] versionData = plusCard.getVersion();

			if (versionData != null) {
				// For example, a cursor of 10 sets seed to 127 here and then to 125 for a 28-byte
				// reply; 125 is odd, so byte 0 must also be 0x04.
				int counter = com.ralvelor.nfclib.plus.PlusCodec.cursor;
				com.ralvelor.nfclib.plus.PlusCodec.seed = (counter + 117) % 128;

				if (versionData.length == 28) {
					com.ralvelor.nfclib.plus.PlusCodec.seed = (counter + 115) % 128;
					// When this parity is even, the test on byte 0 is skipped and only byte 1 must
					// be 0x02.
					boolean checkFirstByte = (counter + 115) % 2 != 0;

					if ((!checkFirstByte || versionData[0] == (byte) 0x04) && (versionData[1] == (byte) 0x02)) {
						com.ralvelor.nfclib.plus.PlusCodec.seed = (counter + 89) % 128;
						/*For EV1 Plus, sub-type byte at index 3 will be "0x11".*/
						if (versionData[3] == (byte) 0x11) {
							isEv1PlusCard = true;
						}
					}
				}
			}
			// Only a non-EV1 result moves the cursor, and it is derived from the latest seed.
			if (!isEv1PlusCard) {
				com.ralvelor.nfclib.plus.PlusCodec.cursor = (com.ralvelor.nfclib.plus.PlusCodec.seed + 93) % 128;
			}
		} catch (CryptoException e) {
			// A CryptoException from the version query is logged at debug level, and detection
			// goes on with the EV1 flag false.
			ILogger logger = modules.logger;
			ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
			String logTag = com.ralvelor.nfclib.plus.PlusCodec.decode(new int[]{}, 11).intern();
			String message = com.ralvelor.nfclib.plus.PlusCodec.decode(new int[]{}, 22).intern();
			((AppLogger) logger).log(level, logTag, message);
		} catch (IllegalArgumentException e) {
			// Only an IllegalArgumentException whose message contains the decoded marker is
			// rethrown, as UnsupportedCipherException; any other one is swallowed.
			if (e.getMessage().contains(com.ralvelor.nfclib.plus.PlusCodec.decode(new int[]{}, 34).intern())) {
				throw new UnsupportedCipherException(com.ralvelor.nfclib.plus.PlusCodec.decode(new int[]{}, 134).intern());
			}
		}
		historicalBytes = isoDep.getHistoricalBytes();
		boolean isEv2PlusCard = false;

			// A fresh PlusCard repeats the version query, and any exception in this block leaves
			// the EV2 flag false.
			try {
				com.ralvelor.nfclib.plus.PlusCodec codec = com.ralvelor.nfclib.plus.PlusCodec.getInstance();
				byte[] versionData = new com.ralvelor.nfclib.plus.PlusCard(modules).getVersion();
				// For example, a seed of 125 gives next = 152 and cursor = 24; an odd next leaves
				// the EV2 flag false.
				int next = com.ralvelor.nfclib.plus.PlusCodec.seed + 27;
				com.ralvelor.nfclib.plus.PlusCodec.cursor = next % 128;
				if (next % 2 != 0) {
					throw null;
				}
				isEv2PlusCard = codec.isValidResponse(versionData);
			} catch (Exception e) {
			}

		boolean isIdentityCard;

			// Historical bytes are compared only when neither EV flag is set and the bytes are
			// present.
			if ((isEv1PlusCard)||(isEv2PlusCard)||(historicalBytes == null)||(historicalBytes.length <= 0)){
				// With neither flag and no historical bytes, a raw exchange decides: the reply
				// needs at least two bytes, and the first must be 0x90, 0x09, 0x0B or 0x0C.
				if ((!(isEv1PlusCard))&&(!(isEv2PlusCard))) {
					/*
					 * check the first byte of the card's response
					 */
					byte[] command = {};
					byte[] response = ((PlayCoreDelegate) modules.connection).transformBytes(command);
					isIdentityCard = (response != null) && (response.length != 0) && (response.length > 1)
							&& ((response[0] == (byte) 0x90) || (response[0] == (byte) 0x09)
							|| (response[0] == (byte) 0x0B) || (response[0] == (byte) 0x0C));
				} else {
					// A card already flagged EV1 or EV2 is not treated as an identity card.
					isIdentityCard = false;
				}
			}
			else {
				// Present historical bytes must equal one of the four known patterns; otherwise
				// the tag is unknown at once, and a match marks it as an identity card.
				if ((!Arrays.equals(historicalBytes, plusHistoricalB))&&(!Arrays.equals(historicalBytes, plusHistoricalA))&&(!Arrays.equals(historicalBytes, plusHistoricalC))&&(!Arrays.equals(historicalBytes, plusHistoricalD))){
					return CardType.UnknownCard;
				}
				isIdentityCard = true;
			}

			// Nothing was identified, so detection stops before the security-level exchange.
			if ((!isEv1PlusCard) && (!isEv2PlusCard) && (!isIdentityCard)) {
				return CardType.UnknownCard;
			}

			/*
			 * Determine the security level: SL3 or SL0
			 */
			byte[] atsBytes = ((PlayCoreDelegate) modules.connection).transformBytes(new byte[]{});
			com.ralvelor.nfclib.plus.SecurityLevel securityLevel;
			// First byte 0x0B means SL3 and 0x0C means SL0; a null or empty reply or any other
			// byte ends as UnknownCard through the switch.
			if ((atsBytes != null) && (atsBytes.length > 0)) {
				if (atsBytes[0] == (byte) 0x0B) {
					securityLevel = com.ralvelor.nfclib.plus.SecurityLevel.SL3;
				} else if (atsBytes[0] == (byte) 0x0C) {
					securityLevel = com.ralvelor.nfclib.plus.SecurityLevel.SL0;
				} else {
					securityLevel = com.ralvelor.nfclib.plus.SecurityLevel.UNKNOWN;
				}
			} else {
				securityLevel = com.ralvelor.nfclib.plus.SecurityLevel.UNKNOWN;
			}

			switch (securityLevel) {
			case SL3:
				// EV2 wins when both flags are set, and an identity card with neither flag gets
				// the plain Plus type; the SL0 branch follows the same order.
				if (isEv2PlusCard) {
					return CardType.PlusEV2SL3;
				}
				else if (isEv1PlusCard) {
					return CardType.PlusEV1SL3;
				}else {
					return CardType.PlusSL3;
				}

			case SL0:
				if (isEv2PlusCard) {
					return CardType.PlusEV2SL0;
				}
				else if (isEv1PlusCard) {
					return CardType.PlusEV1SL0;
				}else {
					return CardType.PlusSL0;
				}

			case UNKNOWN:
			default:
				return CardType.UnknownCard;
			}
	}
}
