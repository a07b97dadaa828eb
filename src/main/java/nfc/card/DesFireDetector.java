/*
 * Classifies a tag by asking the DESFire layer for its version data, first with the native command
 * set and then with ISO if the native query fails or its answer is too short. The first bytes of a
 * reply of at least 28 bytes choose among DESFire Light, the NTAG 413/424 variants, DESFire EV1,
 * EV2 and EV3, and MIFARE Identity; anything else is UnknownCard. Once switched to ISO, the
 * desFire object stays on that command set for the rest of the call.
 */
package nfc.card;

import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;

import exceptions.CardCommunicationException;
import exceptions.SecureMessagingException;

public final class DesFireDetector extends BaseCardDetector {
	public DesFireDetector() {

	}

	@Override
	public final CardType detect(ServiceLocator modules) {

      DESFireFactory factory = DESFireFactory
            .getInstance();

      IDESFireEV1 desFire = factory.getDESFire(modules);

      byte[] versionData;

      // On a secure messaging or communication failure, switch to ISO and retry once; a
      // SecureMessagingException on the retry leaves versionData null, but a
      // CardCommunicationException on the retry propagates out of detect.
      try {
        versionData = desFire.getVersion();
      } catch (SecureMessagingException | CardCommunicationException ex) {
        /* retry with the ISO command set */
        desFire.setCommandSet(IDESFireEV1.CommandSet.ISO);
        versionData = null;

        try {
          versionData = desFire.getVersion();
        } catch (SecureMessagingException ex2) {
          // Empty version, "null" value
        }
      }

      /*check for MIFARE Identity card*/
      if ((versionData == null) || (versionData.length == 0 )) {
        // No version answer at all; the tag may still be a MIFARE Identity card, which is checked
        // with a separate query.
        if (DESFireFactory.getInstance().isCardMIFAREIdentity(modules)) {
            return CardType.MIFAREIdentity;
         }
        return CardType.UnknownCard;
      }
      /* try the ISO command set if the native response is too short */
      if (versionData.length < 3) {
          // A one- or two-byte reply is fetched again with ISO; exceptions from this call are not
          // caught, and the new reply may still be shorter than 28 bytes.
          desFire.setCommandSet(IDESFireEV1.CommandSet.ISO);
          versionData = desFire.getVersion();
      }

      if (versionData.length >= 28) {
          byte type = versionData[0];
          if ((type == 0x04)) {
              if(versionData[1] == (byte)0x08) {
                return CardType.DESFireLight;
              }

              // For byte 1 equal to 0x04, byte 3 is tested before byte 2: bytes 04 04 02 10 give
              // NTag413DNA, not NTAG424DNA; when neither test matches, control falls through to
              // the subtype checks below.
              if(versionData[1] == (byte)0x04) {

                  if(versionData[3] == (byte)0x10) {
                      /*Based on the subType Card can be identified*/
                      return CardType.NTag413DNA;

                  } else if(versionData[2] == (byte)0x02 || versionData[2] == (byte)0x82) {
                    return CardType.NTAG424DNA;
                  } else if(versionData[2] == (byte)0x08 || versionData[2] == (byte)0x88     ) {
                    return CardType.NTAG424DNATagTamper;
                  }
              }

              byte subType = versionData[3];
              // Subtype 0x01 with any byte 1 other than 0x01 or 0x81 returns UnknownCard at once,
              // skipping the EV3 and Identity checks.
              if (subType == (byte)0x01) {
                  if ((versionData[1] == (byte)0x81) || (versionData[1] == (byte)0x01)) {
                      return CardType.DESFireEV1;
                  }
                  return CardType.UnknownCard;
              }

              // EV2 is decided before the EV3 test, so subtypes 0x12 and 0x22 reach the EV3 check
              // only when byte 1 is neither 0x01 nor 0x81.
              if (((subType == (byte)0x12) || (subType == (byte)0x22))
                      && ((versionData[1] == (byte)0x01) || (versionData[1] == (byte)0x81))) {
                  return CardType.DESFireEV2;
              }

              /*
               * isCardDESFireEV3 checks the version data for a MIFARE DESFire EV3 card
               */
              if (((subType == (byte)0x12) || (subType == (byte)0x22) || (subType == (byte)0x33))
                      && factory.isCardDESFireEV3(versionData)) {
                  return CardType.DESFireEV3;
              }

              // A reply led by 0x04 that matched nothing above gets the Identity query as a last
              // resort.
              if (DESFireFactory.getInstance().isCardMIFAREIdentity(modules)) {
                return CardType.MIFAREIdentity;
            }
          }
      }
      // Reached when the final reply is 3 to 27 bytes long, when byte 0 is not 0x04, or when no
      // check matched.
      return CardType.UnknownCard;
	}

}
