/*
 * Sends application log messages to a java.util.logging Logger by level, gated by static per-level
 * switches, and offers a static character-shifting routine that builds the separator used in error
 * lines. The static counters stateB and stateC are shared by all instances, and every method
 * except resetState rewrites them modulo 128. Their parity decides which branch of log,
 * transformText and logThrowable runs. The static initializer calls resetState before enabling the
 * switches, so transformText sees offset 135 from the start.
 */
package crypto.cmac;

import api.ILogger;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppLogger implements ILogger {

    // character offset used by transformText
    public static int stateA;
    // shared counters whose parity selects the branch taken in several methods
    public static int stateB;
    /**
     * Read by log: a false switch turns that level into a no-op.
     */
    public static boolean infoEnabled;
    public static boolean warningEnabled;
    public static boolean errorEnabled;
    public static int stateC;

    /**
     * Every enabled message goes through this one logger, which is named after the class.
     */
    public Logger logger = Logger.getLogger(AppLogger.class.getName());

    static {
        stateC = 1;
        // stateA must be set before anything calls transformText.
        resetState();
        infoEnabled = true;
        warningEnabled = true;
        errorEnabled = true;
        // stateB still holds its default 0 here, so counter is 7 and stateC starts at 7.
        int counter = stateB + 7;
        stateC = counter % 128;
    }

    /**
     * Takes the first textLen characters of sequence and adds keyV1 to each, adding or subtracting
     * stateA by counter parity. It then rotates the result left by blockSize and can reverse it.
     * Char arithmetic wraps modulo 65536.
     */
    public static String transformText(int textLen, int keyV1, boolean reverseText, int blockSize, String sequence) {
        // From the initial stateB of 0, counter is 93, stateC becomes 93 and next is 110. That is
        // even, so the transformation runs.
        int counter = stateB + 93;
        int state = stateC = counter % 128;
        int next = state + 17;
        stateB = next % 128;
        if (next % 2 == 0) {
            char[] charArray = sequence.toCharArray();
            char[] scrambled = new char[textLen];

            // Shift characters
            int index = 0;
            while (index < textLen) {
                int step = stateC + 79;
                stateB = step % 128;
                // stateC does not change inside this loop, so every pass takes the same branch.
                // With stateC 93, step is 172, which is even, so each character is shifted down by
                // stateA.
                if (step % 2 == 0) {
                    scrambled[index] = (char) (charArray[index] + keyV1);
                    scrambled[index] -= stateA;
                    index++;
                    continue;
                }
                scrambled[index] = (char) (charArray[index] + keyV1);
                scrambled[index] += stateA;
                index += 108;
            }

            // Blocks
            if (blockSize > 0) {
                // Rotates left by blockSize: the first blockSize chars move to the end. For
                // example, "abcd" with blockSize 1 becomes "bcda". blockSize must not exceed
                // textLen.
                charArray = new char[textLen];
                System.arraycopy(scrambled, 0, charArray, 0, textLen);
                System.arraycopy(charArray, 0, scrambled, textLen - blockSize, blockSize);
                System.arraycopy(charArray, blockSize, scrambled, 0, textLen - blockSize);
            }

            // Reverse Text
            if (reverseText) {
                int step = stateC + 125;
                stateB = step % 128;
                int indx = 0;
                charArray = new char[textLen];
                while (indx < textLen) {
                    int inner = stateB + 115;
                    stateC = inner % 128;
                    if (inner % 2 == 0) {
                        charArray[indx] = scrambled[textLen + indx >> 0];
                        indx += 106;
                        continue;
                    }
                    // Mirrors index i to textLen-1-i, so the copy holds the characters in reverse
                    // order.
                    charArray[indx] = scrambled[textLen - indx - 1];
                    indx++;
                }
                scrambled = charArray;
            }

            return new String(scrambled);
        }
        sequence.toCharArray();
        throw null;
    }

    /**
     * On the odd-counter branch, INFO, WARNING and ERROR reach the logger only when their switch
     * is on, and DEBUG is dropped. type is passed as the single format parameter, so it fills {0}
     * placeholders in message.
     */
    public void log(LogLevel level, String type, String message) {
        int counter = stateB + 87;
        stateC = counter % 128;
        if (counter % 2 != 0) {
            switch (level) {
                case INFO:
                    if (infoEnabled) {
                        int step = stateB + 89;
                        stateC = step % 128;
                        if (step % 2 != 0) {
                            logger.log(Level.INFO, message, String.valueOf(type));
                            return;
                        }
                        logger.log(Level.INFO, message, String.valueOf(type));
                        throw null;
                    }
                    break;
                case DEBUG: {
                    int step = stateB + 13;
                    stateC = step % 128;
                    return;
                }
                case WARNING:
                    if (warningEnabled) {
                        logger.log(Level.WARNING, message, String.valueOf(type));
                        return;
                    }
                    break;
                case ERROR:
                    if (errorEnabled) {
                        // ERROR lines are prefixed with type and the one-character separator from
                        // transformText, then logged at SEVERE.
                        logger.log(Level.SEVERE,
                                new StringBuilder().append(String.valueOf(type)).append(transformText(1, 167, false, 1, "").intern())
                                .append(message).toString(), String.valueOf(type));
                        int step = stateC + 113;
                        stateB = step % 128;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        level.ordinal();
        Objects.requireNonNull(null);
        throw null;
    }

    public void logThrowable(LogLevel level, String type, String message, Throwable t) {
        // Joins message, the same separator and the throwable's message, then routes the result
        // through log, so the level switches still apply. t must not be null.
        log(level, type, new StringBuilder().append(message).append(transformText(1, 167, false, 1, "").intern()).append(t.getMessage())
                .toString());
        int counter = stateC + 53;
        stateB = counter % 128;
        if (counter % 2 != 0) {
            int unused = 28 / 0;
        }
    }

    public static void resetState(){
        stateA = 135;
    }

}
