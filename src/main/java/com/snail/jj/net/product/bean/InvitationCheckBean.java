package com.snail.jj.net.product.bean;

/**
 * Answer of the invitation code check: result true when the code is valid.
 */
public class InvitationCheckBean extends BaseResultBean {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
