/*
 * Classifies a tag from its NFC-A SAK and a series of exchanges over the service connection: SAK
 * 0x12 or 0x08 gives PlusSL1, and a reply whose bytes 1 and 2 are 0x04 and 0x02 is refined by byte
 * 4 (0x11 gives EV1, 0x22 gives EV2). Any exception, such as a tag without NFC-A or a reply
 * shorter than five bytes, resets the result to UnknownCard and discards the SAK result.
 */
package nfc.card;

import android.nfc.tech.NfcA;

import app.logging.HexCodec;
import app.update.PlayCoreDelegate;

public final class NfcAPlusDetector extends BaseCardDetector {
	public NfcAPlusDetector() {

	}
	@Override
	public final CardType detect(ServiceLocator modules) {
		short sak;
		byte[] ATRInfo;
		byte[] ATSInfo;

		byte[] dataIn;

		byte[] internalRequest;

		CardType cardType = CardType.UnknownCard;
		try {
			sak = NfcA.get(tag).getSak();
			if ((sak == 0x12)||(sak == 0x08)) {
				cardType = CardType.PlusSL1;
			}

			internalRequest = HexCodec.concat(new byte[][]{});
			ATRInfo = ((PlayCoreDelegate) modules.connection).transformBytes(internalRequest);

			((PlayCoreDelegate) modules.connection).transformBytes(ATRInfo);

			dataIn = new byte[]{};

			ATSInfo = ((PlayCoreDelegate) modules.connection).transformBytes(dataIn);

			// If bytes 1 and 2 match but byte 4 is neither value, the SAK-based result stands.
			if ((ATSInfo[1] == (byte)0x04)
					&& (ATSInfo[2] == (byte)0x02))
			{
				if (ATSInfo[4] == (byte)0x11)
				{
					cardType =  CardType.PlusEV1SL1;

				}else if (ATSInfo[4] == (byte)0x22){
					cardType =  CardType.PlusEV2SL1;
				}

			}

		} catch (Exception e) {

			cardType = CardType.UnknownCard;

		}

		return cardType;
	}
}
