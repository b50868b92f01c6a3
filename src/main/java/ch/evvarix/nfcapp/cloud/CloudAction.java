/*
 * Lists the cloud request actions and sorts them with three checks. ASSIGN_AND_SEND is assign,
 * send and write, SEND_CHECK is only send, and UNASSIGN is none.
 */
package ch.evvarix.nfcapp.cloud;

public enum CloudAction {
    SEND_CHECK,
    SEND_WRITE,
    ASSIGN,
    UNASSIGN,
    ASSIGN_AND_SEND,
    @Deprecated
    SEND;

    public boolean isAssignAction() {
        return this == ASSIGN || this == ASSIGN_AND_SEND;
    }

    public boolean isSendAction() {
        return this == SEND_CHECK || this == SEND_WRITE || this == ASSIGN_AND_SEND || this == SEND;
    }

    public boolean isWriteAction() {
        return this == SEND_WRITE || this == ASSIGN_AND_SEND || this == SEND;
    }
}
