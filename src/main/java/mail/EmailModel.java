package mail;

/**
 * Body of the mail service's save call: {"email": "..."}.
 */
public final class EmailModel {
    /**
     * Stays null until setEmail is called; there is no check on the address.
     */
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
