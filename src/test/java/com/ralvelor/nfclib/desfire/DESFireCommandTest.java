/*
 * Checks the bytes DESFireCommand builds when it wraps a one-byte native command for ISO 7816-4,
 * and how it splits long data into frames. The frames helper drains a command by calling
 * getFrameDESFireEV1 or getFrameDESFireEV2 until hasAdditionalFrame is false. Both getters are
 * expected to give the same frames. The file also checks the byte layout of CommandAPDU and two
 * MIFARE-Prime commands: chunked update-binary offsets and when clearing a record file needs
 * authentication.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.TestCards.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import exceptions.CardException;
import exceptions.ParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The ISO 7816-4 wrapping of native DESFire commands: 90 INS 00 00 Lc data 00, split into 90 AF frames; native
 * frames; command APDUs of the MIFARE-Prime layer.
 */
public class DESFireCommandTest {

    @Test
    public void isoCommandWithDataIsWrappedWithLcAndLe() {
        // The native command 0xBD is sent with seven plain data bytes, so the wrapped APDU should
        // be 5 header bytes, Lc 0x07, the 7 bytes and a trailing Le, 13 bytes in all.
        DESFireCommand readData = new DESFireCommand((byte) 0xBD, bytes(0x01, 0, 0, 0, 0x10, 0, 0),
                IDESFireEV1.CommunicationType.Plain, IDESFireEV1.CommandSet.ISO);

        assertArrayEquals(bytes(0x90, 0xBD, 0, 0, 0x07, 0x01, 0, 0, 0, 0x10, 0, 0, 0x00), readData.getDataToSend());
        // Wrapping does not change the command code that getCommand reports.
        assertEquals((byte) 0xBD, readData.getCommand());
    }

    @Test
    public void isoCommandWithoutDataHasNoLc() {
        DESFireCommand getVersion = new DESFireCommand((byte) 0x60, IDESFireEV1.CommunicationType.Plain,
                IDESFireEV1.CommandSet.ISO);

        // With no data, no Lc byte is emitted, only the four header bytes and Le.
        assertArrayEquals(bytes(0x90, 0x60, 0, 0, 0x00), getVersion.getDataToSend());
    }

    @Test
    public void longIsoCommandIsSplitIntoAdditionalFrames() {
        // Bytes 0x10 to 0x1E, so each expected frame shows which part of the data it carries.
        byte[] data = new byte[15];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (0x10 + i);
        }
        // The same split is expected from the EV1 and the EV2 frame getters.
        for (boolean ev2 : new boolean[]{false, true}) {
            DESFireCommand write = new DESFireCommand((byte) 0x3D, data, IDESFireEV1.CommunicationType.Plain,
                    IDESFireEV1.CommandSet.ISO);

            // A 16-byte limit leaves 10 data bytes per ISO frame: 4 header bytes, Lc and Le take
            // 6. The 15 bytes therefore become 10 in the first frame and 5 in a 0xAF continuation
            // frame.
            List<byte[]> frames = frames(write, 16, ev2);

            assertEquals(2, frames.size());
            assertArrayEquals(bytes(0x90, 0x3D, 0, 0, 0x0A, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x00),
                    frames.get(0));
            assertArrayEquals(bytes(0x90, 0xAF, 0, 0, 0x05, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x00), frames.get(1));
            // Once every frame has been taken, the command reports no more frames.
            assertFalse(write.hasAdditionalFrame());
        }
    }

    @Test
    public void commandWhoseDataFillsItsLastFrameEndsWithIt() {
        for (boolean ev2 : new boolean[]{false, true}) {
            // Data that exactly fills its last frame must not produce an extra empty frame. Four
            // bytes fit one 5-byte native frame, eight bytes fill exactly two, and 20 ISO bytes
            // fill two 16-byte frames of 10 each.
            assertEquals(1, frames(command(4, IDESFireEV1.CommandSet.Native), 5, ev2).size());
            assertEquals(2, frames(command(8, IDESFireEV1.CommandSet.Native), 5, ev2).size());
            assertEquals(2, frames(command(20, IDESFireEV1.CommandSet.ISO), 16, ev2).size());
        }
    }

    /**
     * Builds a command 0x3D with zeroed data of the given length in plain communication mode.
     */
    private static DESFireCommand command(int dataLength, IDESFireEV1.CommandSet commandSet) {
        return new DESFireCommand((byte) 0x3D, new byte[dataLength], IDESFireEV1.CommunicationType.Plain, commandSet);
    }

    /**
     * The loop ends only because each getFrame call moves the command on to its next frame. A
     * command that has already been drained gives an empty list.
     */
    private static List<byte[]> frames(DESFireCommand command, int maxFrameSize, boolean ev2) {
        List<byte[]> frames = new ArrayList<>();
        while (command.hasAdditionalFrame()) {
            frames.add(ev2 ? command.getFrameDESFireEV2(maxFrameSize) : command.getFrameDESFireEV1(maxFrameSize));
        }
        return frames;
    }

    @Test
    public void apduWithDataAndLeHasLcBeforeTheDataAndLeLast() {
        CommandAPDU apdu = new CommandAPDU((byte) 0x90, (byte) 0xAD, (byte) 0, (byte) 0, (byte) 0x10);
        // setCommandData returns the APDU itself. Lc and the data are placed between the header
        // and the Le given to the constructor, which stays the last byte.
        assertArrayEquals(bytes(0x90, 0xAD, 0, 0, 3, 1, 2, 3, 0x10), apdu.setCommandData(bytes(1, 2, 3)).getBytes());
    }

    @Test
    public void isoUpdateBinaryByShortFileIdWritesEachChunkAtItsOffset() {
        // Each generateAPDU call yields the next chunk, and bytes 2 and 3 (P1, P2) carry where it
        // is written. The first chunk uses the short-file-ID form (P1 0x84) with P2 set to the
        // start offset 8. Later chunks use a plain 16-bit offset: 0x0100 is 256, which is 8 + 248,
        // and 0x01F8 is 504, which is 256 + 248. So each chunk carries 248 bytes.
        MFPUpdateBinaryCommand update = new MFPUpdateBinaryCommand(bytes(0x04, 0xE1), 8, new byte[600]);
        assertArrayEquals(bytes(0x84, 8), Arrays.copyOfRange(update.generateAPDU(null).getBytes(), 2, 4));
        assertArrayEquals(bytes(0x01, 0x00), Arrays.copyOfRange(update.generateAPDU(null).getBytes(), 2, 4));
        assertArrayEquals(bytes(0x01, 0xF8), Arrays.copyOfRange(update.generateAPDU(null).getBytes(), 2, 4));
        // with a short file ID, P2 alone holds the offset
        assertThrows(CardException.class, () -> new MFPUpdateBinaryCommand(bytes(0x04, 0xE1), 256, bytes(1)).generateAPDU(null));
        // Read-binary refuses the same out-of-range offset 256, but with ParameterException, while
        // update-binary throws CardException.
        assertThrows(ParameterException.class, () -> new MFPReadBinaryCommand(bytes(0x04, 0xE1), 256, 1).generateAPDU(null));
    }

    @Test
    public void clearRecordFileNeedsAuthenticationUnlessItsAccessIsFree() {
        // When all three access bytes are 0x0E, no authentication is needed. With key 1 in the
        // first and third positions it is required.
        assertFalse(new MFPClearRecordFileCommand(1, MFPCard.CommunicationMode.Encrypted, (byte) 0x0E, (byte) 0x0E,
                (byte) 0x0E).isAuthenticationRequired());
        assertTrue(new MFPClearRecordFileCommand(1, MFPCard.CommunicationMode.Encrypted, (byte) 0x01, (byte) 0x0E,
                (byte) 0x01).isAuthenticationRequired());
    }
}
