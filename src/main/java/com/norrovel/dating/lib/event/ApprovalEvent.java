package com.norrovel.dating.lib.event;

/**
 * Asks a screen to show the "waiting for approval" notice after a photo upload. The tag names the
 * screen that should show it.
 */
public class ApprovalEvent implements BaseEvent {
    public static final int MainActivityApproval = 1;
    public static final int AddPotoActivityApproval = 2;

    /**
     * This defaults to 0, which matches neither constant, until setApprovalTag is called.
     */
    private int approvalTag;

    public int getApprovalTag() {
        return approvalTag;
    }

    public void setApprovalTag(int approvalTag) {
        this.approvalTag = approvalTag;
    }
}
