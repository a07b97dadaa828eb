/*
 * Holder for raw read bytes plus balance, credit and debit figures. Only data and balance have
 * setters; the public numeric fields are assigned directly.
 */
package app.buffers;

public final class ReadBuffer {
    public byte[] data;
    public int   count;
    public int   bpdBalance;
    public int   bpd2Balance;
    public float credit;
    public float debit;
    public String balance;

    public ReadBuffer() {
        // Starts as an empty array rather than null, so data.length is 0 until setData
        // replaces it.
        this.data = new byte[0];
    }

    public final int getBpd2Balance() {
        return this.bpd2Balance;
    }

    public final int getBpdBalance() {
        return this.bpdBalance;
    }

    public final float getCredit() {
        return this.credit;
    }

    public final float getDebit() {
        return this.debit;
    }

    public final String getBalance() {
        return this.balance;
    }

    public final void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Keeps the caller's array itself, so the caller's later changes show through; null replaces
     * the empty default.
     */
    public final void setData(byte[] data) {
        this.data = data;
    }
}
