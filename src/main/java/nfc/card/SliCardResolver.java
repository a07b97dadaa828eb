/*
 * Classifies a tag from an information block read over the connection, where byte 4 carries two
 * flag bits and byte 5 a product code. When both flags are set, an extra 0x02 read may pick an
 * NTAG 5 variant from its last byte. Otherwise, or when that byte matches no variant, the product
 * code and flags choose an ICODE type.
 */
package nfc.card;

import nfc.connection.IsoDepConnection;
import api.ILogger;
import common.ConstantPool;
import common.ResponseBuffer;
import exceptions.CryptoException;
import app.update.PlayCoreDelegate;
import support.NfcSupport;

import java.util.Objects;

/**
 * Resolves the ICODE SLI family and NTAG 5 variants from the flag and
 * product bytes of the tag's system information.
 */
public final class SliCardResolver extends BaseCardDetector {

    /**
     * Classifies the tag from its system information flags.
     */
    @Override
    public final CardType detect(ServiceLocator ctx) {
        Objects.requireNonNull(ConstantPool.getInstance());

        // Read the information block used for variant reduction.
        byte[] info = ((IsoDepConnection) ((PlayCoreDelegate) ctx.fallback).target).readInfo().data;
        // Blocks of five bytes or fewer lack the product byte at index 5, so they resolve to
        // UnknownCard instead of failing on the index.
        if (info.length <= 5) {
            return CardType.UnknownCard;
        }

        ctx.source.log(ILogger.LogLevel.DEBUG, ConstantPool.decode(5, '\0', 71).intern(), ServiceLocator.getProvider().joinBytes(info, ConstantPool.decode(14, '\0', 76).intern(), ConstantPool.decode(1, '\u3876', 90).intern()));

        // Flag bits come from byte 4: for example 0x18 sets both flags, 0x10 sets only hasTuid and
        // 0x08 only hasAfiDsfid.
        boolean hasTuid  = (info[4] & 0x10) != 0;
        ctx.source.log(ILogger.LogLevel.DEBUG, ConstantPool.decode(6, '\ub5f0', 91).intern(), ConstantPool.decode(1, '\u3876', 90).intern() + hasTuid);
        boolean hasAfiDsfid = (info[4] & 0x08) != 0;
        ctx.source.log(ILogger.LogLevel.DEBUG, ConstantPool.decode(7, '\u7e4e', 97).intern(), ConstantPool.decode(1, '\u3876', 90).intern() + hasAfiDsfid);

        if (hasTuid && hasAfiDsfid) {
            // NTAG 5 variants are told apart by the last byte of this response.
            String lastTwo = ConstantPool.decode(1, '\0', 104).intern();
            // With both flags set but NTAG 5 support disabled, detection fails with
            // CryptoException and never reaches the product-byte switch.
            if (!NfcSupport.isNtag5Enabled()) {
                throw new CryptoException(ConstantPool.decode(37, '\u5458', 105).intern());
            }
            final String configHex = ServiceLocator.getProvider().bytesToHex(new ResponseBuffer(ctx).read((byte) 0x02));
            // Only a 14-character hex string (7 bytes) replaces the default, and its last two
            // digits give the variant; for example "...60" parses to 0x60 and yields NTAG5Link.
            if (configHex != null && configHex.length() == 14) lastTwo = configHex.substring(configHex.length() - 2);
            // A code other than 0x20, 0x60 or 0x64 falls through to the switch, where product 1
            // with both flags gives ICodeDNA.
            int variantCode = Integer.parseInt(lastTwo, 16);
            if(variantCode==0x20)
            {
            	return CardType.NTAG5Switch;
            }
            else if(variantCode==0x60)
            {
            	return CardType.NTAG5Link;
            }
            else if(variantCode==0x64)
            {
            	return CardType.NTAG5Boost;
            }
        }

        // Classify by the product byte.
        switch (info[5]) {
            // For product 1 both flags give ICodeDNA, only 0x10 gives SLIX, only 0x08 gives SLIX2
            // and neither gives SLI. Products 2 and 3 look only at the 0x10 flag.
            case 1:  return (hasTuid && hasAfiDsfid) ? CardType.ICodeDNA : hasTuid ? CardType.ICodeSLIX : hasAfiDsfid ? CardType.ICodeSLIX2 : CardType.ICodeSLI;
            case 2:  return hasTuid ? CardType.ICodeSLIXS : CardType.ICodeSLIS;
            case 3:  return hasTuid ? CardType.ICodeSLIXL : CardType.ICodeSLIL;
            default: return CardType.UnknownCard;
        }
    }
}
